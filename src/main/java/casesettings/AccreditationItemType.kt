package casesettings

/**
 * Row kinds of the accreditation lists. The ordinal is the adapters' view type.
 */
enum class AccreditationItemType {
    HEADER,
    CRITERIA,
    FOOTER
}
