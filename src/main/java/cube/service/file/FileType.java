/*
 * Enumerates file kinds, each with an integer code; parse turns a code back into a constant and
 * getType returns the code.
 */
package cube.service.file;

/**
 * File type.
 */
public enum FileType {

    /**
     * The folder.
     */
    FOLDER(1),

    /**
     * The PDF file.
     */
    PDF(2),

    /**
     * MS Word.
     */
    WORD(3),

    /**
     * MS Excel.
     */
    EXCEL(4),

    /**
     * MS PowerPoint
     */
    PPT(5),

    /**
     * Image.
     */
    IMAGE(11),

    /**
     * Other office file.
     */
    OFFICE(12),

    /**
     * Video.
     */
    VIDEO(13),

    /**
     * Audio.
     */
    AUDIO(14),

    /**
     * APP installation file.
     */
    APP(15),

    /**
     * Zip file.
     */
    ZIP(16),

    /**
     * Cube whiteboard file.
     */
    WHITEBOARD(20),

    /**
     * Other file.
     */
    FILE(99),

    /**
     * other.
     */
    Other(100);

    /**
     * Codes are not contiguous: they run 1 to 5, 11 to 16, then 20, 99 and 100.
     */
    private int type;

    private FileType(int type) {
        this.type = type;
    }

    /**
     * Compares the code against each listed value in turn, and a code with no match falls through
     * to Other; for example, parse(6) or parse(-1) gives Other. parse(100) also gives Other,
     * through that fallback rather than a direct match, so getType followed by parse returns the
     * same constant for every entry.
     */
    public static FileType parse(int type) {
        return (type == 1) ? FileType.FOLDER :
                (type == 2) ? FileType.PDF :
                        (type == 3) ? FileType.WORD :
                                (type == 4) ? FileType.EXCEL :
                                        (type == 5) ? FileType.PPT :
                                                (type == 11) ? FileType.IMAGE :
                                                        (type == 12) ? FileType.OFFICE :
                                                                (type == 13) ? FileType.VIDEO :
                                                                        (type == 14) ? FileType.AUDIO :
                                                                                (type == 15) ? FileType.APP :
                                                                                        (type == 16) ? FileType.ZIP :
                                                                                                (type == 20) ? FileType.WHITEBOARD :
                                                                                                        (type == 99) ? FileType.FILE :
                                                                                                                FileType.Other;
    }

    /**
     * Returns the code passed to the constructor, the same number parse accepts.
     */
    public int getType() {
        return this.type;
    }
}
