package name.belvaza.libraries.license.ui.swing;

/**
 * Handler launched by the "try" link of the registration window.
 * 
 * An evaluation handler implementation class is declared in system property
 * "hxlicense.evaluationHandler", a fully qualified package and class name is
 * expected. Its run() method executes in swing user interface thread
 * asynchronously.
 */
public interface IEvaluationHandler {

    /**
     * Implementations need a public no-argument constructor, because RegistrationWindow creates
     * them with newInstance.
     */
    public void run();
}
