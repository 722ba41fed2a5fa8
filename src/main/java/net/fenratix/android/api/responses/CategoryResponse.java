package net.fenratix.android.api.responses;

import java.util.List;
import java.util.Map;

import net.fenratix.android.createcase.model.AccreditationCategory;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.ProguardKeep;

/**
 * Data class responsible for holding category data and its convenient getters
 */
@ProguardKeep
public class CategoryResponse {
    // In Java POJOs the field names are used to match the JSON keys
    Map<String, AccreditationCategory> accreditation;
    PollCategories polls;
    List<ProfessionalIdType> professionalIdTypes;
    /**
     * Seniorities are grouped into lists of categories under string keys.
     */
    Map<String, List<PlainCategory>> seniorities;
    List<SeniorityGroup> seniorityGroups;
    List<Specialty> specialties;

    public Map<String, AccreditationCategory> getAccreditation() {
      return accreditation;
    }

    public PollCategories getPolls() {
      return polls;
    }

    public List<ProfessionalIdType> getProfessionalIdTypes() {
      return professionalIdTypes;
    }

    public Map<String, List<PlainCategory>> getSeniorities() {
      return seniorities;
    }

    public List<SeniorityGroup> getSeniorityGroups() {
      return seniorityGroups;
    }

    public List<Specialty> getSpecialties() {
      return specialties;
    }
}
