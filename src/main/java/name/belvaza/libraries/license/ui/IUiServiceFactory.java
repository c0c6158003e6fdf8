/*
 * Creates UiService objects; UiService.getInstance calls newInstance on each lookup.
 */
package name.belvaza.libraries.license.ui;

public interface IUiServiceFactory {

	UiService newInstance();
}
