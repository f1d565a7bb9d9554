package cube.service.file;

import cube.core.Column;
import cube.core.Table;

import java.io.File;
import java.io.Serializable;

@Table(name = "file")
public class FileInfo implements Serializable {
    private static final long serialVersionUID = -6693035966380640616L;

    /**
     * Name
     */
    @Column(name = "name")
    private String name;

    /**
     * The unique file SN.
     */
    @Column(name = "sn", primaryKey = true, autoIncrement = false)
    private String sn;

    /**
     * Type
     */
    @Column(name = "type")
    private FileType type;

    /**
     * parent folder id.
     */
    @Column(name = "parentId")
    private String parentId;

    /**
     * The file icon.
     */
    @Column(name = "icon")
    private String icon;

    /**
     * The local file.
     */
    private File file;

    /**
     * The file md5.
     */
    @Column(name = "md5")
    private String md5;

    /**
     * The local file path.
     */
    @Column(name = "path")
    private String path;

    /**
     * The size.
     */
    @Column(name = "size")
    private long size;

    /**
     * Create timestamp.
     */
    @Column(name = "createTime")
    private long createTime;

    /**
     * File permission.
     */
    @Column(name = "permission")
    private int permission;

    /**
     * The file manipulation listener.
     */
    private FileStatusListener listener;

    private FileInfo parent;

    public FileInfo() {
    }

    /**
     * A null or nonexistent file leaves every field unset. Otherwise path is absolute, and sn,
     * type and createTime stay null or 0.
     */
    public FileInfo(File file) {
        if (null == file || !file.exists()) {
            return;
        }

        this.file = file;
        this.name = file.getName();
        this.size = file.length();
        this.path = file.getAbsolutePath();
    }

    /**
     * permission stays 0 and parentId stays null here. The same holds for the other constructors
     * without those arguments.
     */
    public FileInfo(String name, long size, FileType type, String sn, long createTime) {
        this.name = name;
        this.type = type;
        this.sn = sn;
        this.size = size;
        this.createTime = createTime;
    }

    public FileInfo(String name, long size, FileType type, String sn, long createTime, int permission) {
        this.name = name;
        this.size = size;
        this.type = type;
        this.sn = sn;
        this.createTime = createTime;
        this.permission = permission;
    }

    public FileInfo(String name, long size, FileType type, String sn, long createTime, int permission, FileInfo parent) {
        this.name = name;
        this.size = size;
        this.type = type;
        this.sn = sn;
        this.createTime = createTime;
        this.permission = permission;
        this.parent = parent;
        // A null parent gives an empty parentId rather than null.
        this.parentId = parent != null ? parent.getSn() : "";
    }

    public FileInfo(String name, FileType type) {
        this.name = name;
        this.type = type;
    }

    public FileInfo(String name, FileType type, String sn, long createTime) {
        this.name = name;
        this.type = type;
        this.sn = sn;
        this.createTime = createTime;
    }

    /**
     * Get the create time.
     *
     * @return
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Get the local file.
     *
     * @return
     */
    public File getFile() {
        // Rebuilt lazily from path and then cached. A later setPath does not replace an already
        // cached file.
        if (null == this.file && null != this.path) {
            this.file = new File(this.path);
        }
        return this.file;
    }

    /**
     * Get the icon of this file.
     *
     * @return
     */
    public String getIcon() {
        return this.icon;
    }

    public FileStatusListener getListener() {
        return listener;
    }

    /**
     * Get the file md5.
     *
     * @return
     */
    public String getMd5() {
        return this.md5;
    }

    /**
     * Get the name if the file.
     *
     * @return
     */
    public String getName() {
        return this.name;
    }

    public FileInfo getParent() {
        return parent;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Get the local file path.
     *
     * @return
     */
    public String getPath() {
        return this.path;
    }

    public int getPermission() {
        return permission;
    }

    /**
     * Get the size.
     *
     * @return
     */
    public long getSize() {
        return this.size;
    }

    /**
     * Get the SN of this file.
     *
     * @return
     */
    public String getSn() {
        return this.sn;
    }

    /**
     * Get the type.
     *
     * @return
     */
    public FileType getType() {
        return this.type;
    }

    /**
     * Set the create time.
     *
     * @param time
     */
    public void setCreateTime(long time) {
        this.createTime = time;
    }

    /**
     * Set the local file of this instance.
     *
     * @param file
     */
    public void setFile(File file) {
        // The file is kept even if it does not exist, but path changes only for an existing file.
        // It uses getPath, which may be relative, unlike the absolute path set by the File
        // constructor.
        this.file = file;
        if (null != this.file && this.file.exists()) {
            this.setPath(file.getPath());
        }
    }

    /**
     * Set the icon of this file.
     *
     * @param icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setListener(FileStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Set the md5 of the file.
     *
     * @param md5
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Set the name of this file.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setParent(FileInfo parent) {
        this.parent = parent;
        // Keeps parentId in step with parent. A null parent gives "".
        this.parentId = parent != null ? parent.getSn() : "";
    }

    public void setParentId(String parentId) {
        // Sets only the ID; parent keeps whatever object it held before.
        this.parentId = parentId;
    }

    /**
     * Set the path of local file.
     *
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * Set the size of this file.
     *
     * @param size
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Set the SN of this file.
     *
     * @param sn
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Set the type of this file.
     *
     * @param type
     */
    public void setType(FileType type) {
        this.type = type;
    }
}
