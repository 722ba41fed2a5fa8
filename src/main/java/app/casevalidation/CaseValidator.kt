/*
 * Checks a Case against the rule set that matches its post type and reports the failures. rulesFor
 * uses the type from getPostType to pick a fixed list of rules. errorsFor runs each of those rules
 * in the order given and drops the NO_ERROR results, so the returned list holds one entry per
 * broken rule, in rule order. runRules returns that list, and isValid is true only when it is
 * empty.
 */
package app.casevalidation

import net.fenratix.android.cases.models.Case
import net.fenratix.android.utils.PostType
import net.fenratix.android.utils.getPostType

class CaseValidator {

    /**
     * Errors come out in the order the rules are listed, so reordering a branch changes the order
     * of the reported errors.
     */
    private fun rulesFor(case: Case): List<ValidationError> =
        when (case.getPostType()) {
            PostType.CASE -> errorsFor(
                case,
                ConsentRule(),
                TitleRule(),
                DescriptionOrImageRule(),
                TagsRule(),
            )

            PostType.QUICK_POST -> errorsFor(
                case,
                TitleRule(),
                ConsentRule(),
                TagsRule()
            )

            PostType.CASE_WITH_POLL -> errorsFor(
                case,
                ConsentRule(),
                TitleRule(),
                PollAnswersRule(),
                IdenticalAnswersRule(),
                PollQuestionRule(),
                TagsRule()
            )

            PostType.POLL -> errorsFor(
                case,
                ConsentRule(),
                MissingPollRule(),
                PollQuestionRule(),
                PollAnswersRule(),
                IdenticalAnswersRule(),
                TagsRule()
            )

            PostType.QUICK_POST_WITH_POLL -> errorsFor(
                case,
                ConsentRule(),
                TitleRule(),
                PollAnswersRule(),
                PollQuestionRule(),
                IdenticalAnswersRule(),
                TagsRule()
            )
        }

    /**
     * Results are compared by enum constant name, so only NO_ERROR is removed and every other
     * result is kept in its original order.
     */
    private fun List<ValidationError>.dropNoErrors(): List<ValidationError> {
        val filtered = mutableListOf<ValidationError>()
        forEach { validationError ->
            if (validationError.name.contentEquals("NO_ERROR").not()) {
                filtered.add(validationError)
            }
        }
        return filtered
    }


    private fun errorsFor(case: Case, vararg rules: ValidationRule): List<ValidationError> =
        rules.map { rule ->
            rule.validate(case)
        }.dropNoErrors()


    fun runRules(post: Case): List<ValidationError> {
        return rulesFor(post)
    }

    fun isValid(case: Case): Boolean = rulesFor(case).isEmpty()
}
