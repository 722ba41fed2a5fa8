/*
 * Copies each job title edit into the owning fragment's contact message, after which the base
 * watcher re-evaluates the send button.
 */
package net.fenratix.android.signup;

class JobTitleWatcher extends SignupOtherFragment.FieldTextWatcher {
    private final SignupOtherFragment fragment;

    public JobTitleWatcher(SignupOtherFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onTextValueChanged(String newValue) {
        fragment.message.setJobTitle(newValue);
    }
}
