/*
 * Carries twenty-seven independent booleans from an edit strategy to the post editor. A strategy
 * creates a Builder, sets the flags its mode needs through chained setters and calls build, which
 * copies every builder field into a final field of a new state. Builder changes made after build
 * never reach a state already built. The flags are not checked against each other, so a
 * combination such as lockPoll with editPollQuestion is accepted as given.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * What the post editor shows and allows in one edit mode. Built with {@link Builder}; every flag
 * not set is false.
 */
public final class PostEditState {
    /**
     * All fields are final and set only in the private constructor, so a state never changes once
     * built.
     */
    private final boolean showTitle;
    private final boolean showDescription;
    private final boolean isQuickPost;
    private final boolean focusDescription;
    private final boolean hideDelete;
    private final boolean showMoreOptions;
    private final boolean showMoreOptionsToggle;
    /**
     * Every strategy shown that sets any poll flag also sets this one, so it acts as the outer
     * switch for the poll section.
     */
    private final boolean showPollGroup;
    private final boolean showPollHeader;
    /**
     * The strategies shown set either hasPoll or canAddPoll, never both: a post either carries a
     * poll or may get one.
     */
    private final boolean hasPoll;
    private final boolean canAddPoll;
    private final boolean showPoll;
    private final boolean resetPoll;
    private final boolean bindExistingPoll;
    private final boolean editPollDuration;
    private final boolean showPollQuestion;
    private final boolean editPollQuestion;
    private final boolean showPollAnswers;
    private final boolean showAddAnswer;
    private final boolean showPollResults;
    private final boolean lockPoll;
    private final boolean showPollDurationPicker;
    private final boolean trackPollChanges;
    private final boolean showSaveChanges;
    private final boolean isPollVisible;
    private final boolean isMinMaxVisible;
    private final boolean isDurationEditable;

    /**
     * Private, so build is the only way to get a state. A new flag needs a field here, a builder
     * field and setter, this copy line and a getter; without the copy line it silently stays
     * false.
     */
    private PostEditState(Builder builder) {
        showTitle = builder.showTitle;
        showDescription = builder.showDescription;
        isQuickPost = builder.isQuickPost;
        focusDescription = builder.focusDescription;
        hideDelete = builder.hideDelete;
        showMoreOptions = builder.showMoreOptions;
        showMoreOptionsToggle = builder.showMoreOptionsToggle;
        showPollGroup = builder.showPollGroup;
        showPollHeader = builder.showPollHeader;
        hasPoll = builder.hasPoll;
        canAddPoll = builder.canAddPoll;
        showPoll = builder.showPoll;
        resetPoll = builder.resetPoll;
        bindExistingPoll = builder.bindExistingPoll;
        editPollDuration = builder.editPollDuration;
        showPollQuestion = builder.showPollQuestion;
        editPollQuestion = builder.editPollQuestion;
        showPollAnswers = builder.showPollAnswers;
        showAddAnswer = builder.showAddAnswer;
        showPollResults = builder.showPollResults;
        lockPoll = builder.lockPoll;
        showPollDurationPicker = builder.showPollDurationPicker;
        trackPollChanges = builder.trackPollChanges;
        showSaveChanges = builder.showSaveChanges;
        isPollVisible = builder.isPollVisible;
        isMinMaxVisible = builder.isMinMaxVisible;
        isDurationEditable = builder.isDurationEditable;
    }

    /**
     * The title field; quick posts take their title from the description and polls have none.
     */
    public boolean showTitle() {
        return showTitle;
    }

    /**
     * The description field.
     */
    public boolean showDescription() {
        return showDescription;
    }

    /**
     * Quick posts get the quick post hint in the description.
     */
    public boolean isQuickPost() {
        // DraftQuickPostEditStrategy sets both this and focusDescription, while the quick post
        // strategies with a poll set only this, so the description is not focused when a poll is
        // present.
        return isQuickPost;
    }

    /**
     * The description takes the focus when the editor opens.
     */
    public boolean focusDescription() {
        return focusDescription;
    }

    /**
     * Posts that were never saved have nothing to delete.
     */
    public boolean hideDelete() {
        return hideDelete;
    }

    /**
     * The more options group starts expanded.
     */
    public boolean showMoreOptions() {
        return showMoreOptions;
    }

    /**
     * The more/fewer options toggle is shown.
     */
    public boolean showMoreOptionsToggle() {
        // Set by every draft strategy, all of which leave showMoreOptions false, so the group
        // starts collapsed behind its toggle.
        return showMoreOptionsToggle;
    }

    /**
     * The poll section is shown at all.
     */
    public boolean showPollGroup() {
        return showPollGroup;
    }

    /**
     * The add/remove poll header is shown.
     */
    public boolean showPollHeader() {
        // The previously published strategies leave it false, as do DraftPollEditStrategy and
        // DraftQuickPostWithPollEditStrategy.
        return showPollHeader;
    }

    /**
     * The post carries a poll.
     */
    public boolean hasPoll() {
        return hasPoll;
    }

    /**
     * A poll can still be added to the post.
     */
    public boolean canAddPoll() {
        // DraftCaseEditStrategy sets it together with showPollHeader while leaving hasPoll false.
        return canAddPoll;
    }

    /**
     * The poll editor is shown.
     */
    public boolean showPoll() {
        // The strategies that set showPoll also set lockPoll, showPollQuestion, showPollAnswers
        // and showPollResults, and leave bindExistingPoll false.
        return showPoll;
    }

    /**
     * The poll editor is cleared before it is filled.
     */
    public boolean resetPoll() {
        return resetPoll;
    }

    /**
     * An existing, not yet published poll is bound by the poll editor binder instead of being built from these flags.
     */
    public boolean bindExistingPoll() {
        // The strategies that set it also set editPollDuration, isPollVisible, isMinMaxVisible and
        // isDurationEditable, and leave showPoll false.
        return bindExistingPoll;
    }

    /**
     * The poll duration can be changed.
     */
    public boolean editPollDuration() {
        return editPollDuration;
    }

    /**
     * The stored question is shown.
     */
    public boolean showPollQuestion() {
        return showPollQuestion;
    }

    /**
     * The question can be edited.
     */
    public boolean editPollQuestion() {
        return editPollQuestion;
    }

    /**
     * The stored answers are shown.
     */
    public boolean showPollAnswers() {
        return showPollAnswers;
    }

    /**
     * More answers can be added.
     */
    public boolean showAddAnswer() {
        return showAddAnswer;
    }

    /**
     * The votes so far are shown.
     */
    public boolean showPollResults() {
        return showPollResults;
    }

    /**
     * Question and answers are locked because the poll was published.
     */
    public boolean lockPoll() {
        // Every strategy that sets it also sets showPollResults and leaves editPollQuestion,
        // showAddAnswer and editPollDuration false.
        return lockPoll;
    }

    /**
     * The duration picker is shown; the poll must have a duration.
     */
    public boolean showPollDurationPicker() {
        return showPollDurationPicker;
    }

    /**
     * Poll edits are sent back to the view model.
     */
    public boolean trackPollChanges() {
        return trackPollChanges;
    }

    /**
     * Published posts are saved with Save changes instead of the publish button.
     */
    public boolean showSaveChanges() {
        return showSaveChanges;
    }

    /**
     * Poll visibility for the poll editor binder.
     */
    public boolean isPollVisible() {
        return isPollVisible;
    }

    /**
     * The minimum/maximum answers hint for the poll editor binder.
     */
    public boolean isMinMaxVisible() {
        return isMinMaxVisible;
    }

    /**
     * The duration spinner for the poll editor binder.
     */
    public boolean isDurationEditable() {
        return isDurationEditable;
    }

    /**
     * Starts with every field false, as Java boolean fields default to false. Each setter stores
     * its value and returns this for chaining, and one builder can be built several times.
     */
    public static final class Builder {
        private boolean showTitle;
        private boolean showDescription;
        private boolean isQuickPost;
        private boolean focusDescription;
        private boolean hideDelete;
        private boolean showMoreOptions;
        private boolean showMoreOptionsToggle;
        private boolean showPollGroup;
        private boolean showPollHeader;
        private boolean hasPoll;
        private boolean canAddPoll;
        private boolean showPoll;
        private boolean resetPoll;
        private boolean bindExistingPoll;
        private boolean editPollDuration;
        private boolean showPollQuestion;
        private boolean editPollQuestion;
        private boolean showPollAnswers;
        private boolean showAddAnswer;
        private boolean showPollResults;
        private boolean lockPoll;
        private boolean showPollDurationPicker;
        private boolean trackPollChanges;
        private boolean showSaveChanges;
        private boolean isPollVisible;
        private boolean isMinMaxVisible;
        private boolean isDurationEditable;

        /**
         * Calling a setter twice keeps the last value: showTitle(true).showTitle(false) builds a
         * state whose showTitle is false.
         */
        public Builder showTitle(boolean value) {
            showTitle = value;
            return this;
        }

        public Builder showDescription(boolean value) {
            showDescription = value;
            return this;
        }

        public Builder isQuickPost(boolean value) {
            isQuickPost = value;
            return this;
        }

        public Builder focusDescription(boolean value) {
            focusDescription = value;
            return this;
        }

        public Builder hideDelete(boolean value) {
            hideDelete = value;
            return this;
        }

        public Builder showMoreOptions(boolean value) {
            showMoreOptions = value;
            return this;
        }

        public Builder showMoreOptionsToggle(boolean value) {
            showMoreOptionsToggle = value;
            return this;
        }

        public Builder showPollGroup(boolean value) {
            showPollGroup = value;
            return this;
        }

        public Builder showPollHeader(boolean value) {
            showPollHeader = value;
            return this;
        }

        public Builder hasPoll(boolean value) {
            hasPoll = value;
            return this;
        }

        public Builder canAddPoll(boolean value) {
            canAddPoll = value;
            return this;
        }

        public Builder showPoll(boolean value) {
            showPoll = value;
            return this;
        }

        public Builder resetPoll(boolean value) {
            resetPoll = value;
            return this;
        }

        public Builder bindExistingPoll(boolean value) {
            bindExistingPoll = value;
            return this;
        }

        public Builder editPollDuration(boolean value) {
            editPollDuration = value;
            return this;
        }

        public Builder showPollQuestion(boolean value) {
            showPollQuestion = value;
            return this;
        }

        public Builder editPollQuestion(boolean value) {
            editPollQuestion = value;
            return this;
        }

        public Builder showPollAnswers(boolean value) {
            showPollAnswers = value;
            return this;
        }

        public Builder showAddAnswer(boolean value) {
            showAddAnswer = value;
            return this;
        }

        public Builder showPollResults(boolean value) {
            showPollResults = value;
            return this;
        }

        public Builder lockPoll(boolean value) {
            lockPoll = value;
            return this;
        }

        public Builder showPollDurationPicker(boolean value) {
            showPollDurationPicker = value;
            return this;
        }

        public Builder trackPollChanges(boolean value) {
            trackPollChanges = value;
            return this;
        }

        public Builder showSaveChanges(boolean value) {
            showSaveChanges = value;
            return this;
        }

        public Builder isPollVisible(boolean value) {
            isPollVisible = value;
            return this;
        }

        public Builder isMinMaxVisible(boolean value) {
            isMinMaxVisible = value;
            return this;
        }

        public Builder isDurationEditable(boolean value) {
            isDurationEditable = value;
            return this;
        }

        /**
         * Creates a new snapshot on each call: after showTitle(true), build as s1, then
         * showTitle(false), build as s2, s1.showTitle() is still true and s2.showTitle() is false.
         */
        public PostEditState build() {
            return new PostEditState(this);
        }
    }
}
