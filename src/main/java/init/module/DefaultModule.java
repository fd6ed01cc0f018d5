/*
 * Init module with no work: running it reports completion immediately.
 */
package init.module;

public class DefaultModule extends InitModule {

    @Override
    public String getType() {
        return DefaultModule.class.getSimpleName();
    }

    @Override
    protected void runInit() {
        notifyModulRunFinished();
    }
}
