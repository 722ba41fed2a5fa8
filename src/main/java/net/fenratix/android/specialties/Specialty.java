/*
 * Models one node of the specialty tree on top of GenericCategory's id, label and children, adding
 * a tier, an active flag and a parent link that are all transient, so Gson leaves them out of
 * JSON. Static helpers copy nodes without their children, flatten a tree into copies, collect ids
 * in pre-order and parse a single object. Unless a tier is set explicitly, it is derived from the
 * number of dots in the id.
 */
package net.fenratix.android.specialties;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.responses.GenericCategory;

public class Specialty extends GenericCategory<Specialty>
{

    private transient Tier tier;
    private transient boolean active;
    /**
     * Back link to the node this one hangs under; transient like tier, so it never reaches JSON.
     */
    private transient Specialty parent;

    public enum Tier
    {
        FIELD, SPECIALTY, SUB_SPECIALTY
    }

    /**
     * Shallow copy of id, label and tier, with an empty children list; active and parent are not
     * copied. Because getTier is used, a derived tier becomes explicit on the copy.
     */
    public static Specialty copyOf(Specialty specialty)
    {
        Specialty copy = new Specialty();
        copy.setId(specialty.getId());
        copy.setTier(specialty.getTier());
        copy.setLabel(specialty.getLabel());
        copy.setChildren(new ArrayList<>());
        return copy;
    }

    /**
     * Pre-order over the forest; for example A{A.1{A.1.x}} followed by B gives copies [A, A.1,
     * A.1.x, B].
     */
    public static List<Specialty> flattenCopies(List<Specialty> tree)
    {
        List<Specialty> flat = new ArrayList<>();
        for (Specialty root : tree)
        {
            flat.add(copyOf(root));
            flat.addAll(flattenCopies(root.getChildren()));
        }
        return flat;
    }

    /**
     * Pre-order ids over every tree in the list; every node's children list must be non-null,
     * because collectIdsInto iterates it.
     */
    public static List<String> collectIds(List<Specialty> forest)
    {
        ArrayList<String> ids = new ArrayList<>();
        for (Specialty root : forest)
        {
            collectIdsInto(ids, root);
        }
        return ids;
    }

    public static Specialty parse(String onlySpecialtyJson)
    {
        return BaseRepository.getGson2().fromJson(onlySpecialtyJson, Specialty.class);
    }

    private static void collectIdsInto(List<String> accumulator, Specialty node)
    {
        accumulator.add(node.getId());
        for (Specialty child : node.getChildren())
        {
            collectIdsInto(accumulator, child);
        }
    }

    /**
     * An explicit tier wins. Otherwise an id with two or more dots is SUB_SPECIALTY, one dot is
     * SPECIALTY and none is FIELD: "a.b.c", "a.b" and "a" respectively.
     */
    public Tier getTier()
    {
        if (tier != null) return tier;

        Pattern subSpecialtyPattern = Pattern.compile(".*\\..*\\..*");
        Pattern specialtyPattern = Pattern.compile(".*\\..*");
        if (subSpecialtyPattern.matcher(getId()).matches())
        {
            return Tier.SUB_SPECIALTY;
        }
        else if (specialtyPattern.matcher(getId()).matches())
        {
            return Tier.SPECIALTY;
        }

        return Tier.FIELD;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setTier(Tier tier)
    {
        this.tier = tier;
    }

    public Specialty getParent()
    {
        return parent;
    }

    public void setParent(Specialty parent)
    {
        this.parent = parent;
    }
}
