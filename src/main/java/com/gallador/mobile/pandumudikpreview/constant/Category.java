package com.gallador.mobile.pandumudikpreview.constant;

import com.gallador.mobile.pandumudikpreview.util.IconSelector;

/**
 * The sub-categories of a report. A report's category id reads "<category>,<sub-category>"
 * (e.g. "lalin,macet"); the part after the comma is the constant's name, shown with "_" as a
 * space. The icon is the one IconSelector gives the pair.
 */
public enum Category {
    // lalin (traffic)
    kecelakaan("lalin"), lancar("lalin"), macet("lalin"), padat_merayap("lalin"), ramai_lancar("lalin"),
    // bencana (disaster)
    banjir("bencana"), hujan_badai("bencana"), longsor("bencana"), pohon_tumbang("bencana"),
    // umum (general)
    jalan_berlubang("umum"), jembatan_rusak("umum"), kuliner("umum"), pak_ogah("umum"),
    pasar_tumpah("umum"), perbaikan_jalan("umum"), pusat_oleh2("umum"), hiburan("umum"), wisata("umum"),
    // cuaca (weather)
    terik("cuaca"), panas("cuaca"), cerah("cuaca"), gerimis("cuaca"), hujan("cuaca"), mendung("cuaca"),
    berkabut("cuaca"), angin("cuaca");

    private final String mParent;

    Category(String parent) {
        mParent = parent;
    }

    /**
     * The drawable resource id of this sub-category's icon.
     */
    public int getResouce() {
        return IconSelector.getIconKejadian(mParent, name());
    }
}
