/*
 * Plain dialog fragment showing a title and a message, each set as text or as a string resource
 * read through the fragment's context.
 */
package sk.quavania.library.ui.dialog;

public class Dialog extends DialogFragment {

    private String title;
    private String message;

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setTitle(title);
        builder.setMessage(message);

    }

    public void setMessage(int stringId){
        message = getContext().getText(stringId).toString();
    }

    public void setTitle(int stringId){
        title = getContext().getText(stringId).toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {

    }

    @Override
    protected String getDialogTag() {
        return "dialog";
    }
}
