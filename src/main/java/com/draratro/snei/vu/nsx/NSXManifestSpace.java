package com.draratro.snei.vu.nsx;

import java.util.ArrayList;

/**
 * <b>Screen Frame Settings data</b><br>
 * Data for <font face="Courier New" color="blue">&lt;spc&gt;</font>
 *
 */
public class NSXManifestSpace {

    /** Attribute name of the screen frame identifier. */
    public static final String ID = "id";
    /** Attribute name of the screen representation type. */
    public static final String REP = "rep";
    /** Attribute name of the multi-content ratio. */
    public static final String MULTI = "multi";
    /** Attribute name of the auto flip interval. */
    public static final String AUTOFLIP = "autoflip";
    /** Attribute name of the annotation. */
    public static final String ANNO = "anno";
    /** Element tag of a material inside a space. */
    public static final String MTRL = "mtrl";
    /** Array of the contents. */
    public ArrayList<NSXManifestMaterial> materials = new ArrayList<NSXManifestMaterial>();
    /** Identifier of screen frame. */
    public int id;
    /** Screen representation type. */
    public String rep;
    /** Multi-content ratio. */
    public String multi;
    /** Auto flip interval (0 if not given). */
    public long autoflip;
    /** Annotation. */
    public String anno;
}
