/*
 * Registration server commands, each with the path segment that CommClient appends to its
 * endpoint.
 */
package name.belvaza.libraries.license.comm;

public enum Command {
    REGISTER("register"),
    VALIDATE("validate"),
    ;
    
    public final String endpointFragment;
    private Command(String epf) {
        this.endpointFragment = epf;
    }
}
