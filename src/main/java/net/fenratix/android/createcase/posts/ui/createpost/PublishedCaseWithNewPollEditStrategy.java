package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A published case with a poll just added; the new poll starts at a week, and the picker behind Edit offers every preset.
 */
public final class PublishedCaseWithNewPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .showPollHeader(true)
                .hasPoll(true)
                .showPoll(true)
                .resetPoll(true)
                .editPollDuration(true)
                .editPollQuestion(true)
                .showPollAnswers(true)
                .showAddAnswer(true)
                .trackPollChanges(true)
                .showSaveChanges(true)
                .build();
    }
}
