/*
 * Mutable description of a slide view: name, current page, page count, from, group, and optional
 * urls and looks lists. Fields are package-private, so same-package code may set them without
 * going through the setters.
 */
package cube.service.whiteboard;

import java.util.List;

/**
 * 用法：设置幻灯片的当前操作例如下一页，上一页，总页数，属于哪个文件夹
 */
public class Slide {

    /**
     * Nothing here checks currentPage against numPage or rejects negative values.
     */
    int currentPage;
    int numPage;
    /**
     * No constructor sets looks, so it stays null until setLooks is called.
     */
    List<String> looks;
    String name;
    String from;
    List<String> urls;
    String group;

    /**
     * Leaves both ints at 0 and every reference field null.
     */
    public Slide() {

    }

    public Slide(String name, int currentPage, int numPage,
                 String from, String group) {
        super();
        this.name = name;
        this.currentPage = currentPage;
        this.numPage = numPage;
        this.from = from;
        this.group = group;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes show through getUrls; the
     * five-argument constructor leaves urls null.
     */
    public Slide(List<String> urls, String name, int currentPage, int numPage,
                 String from, String group) {
        super();
        this.urls = urls;
        this.name = name;
        this.currentPage = currentPage;
        this.numPage = numPage;
        this.from = from;
        this.group = group;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getFrom() {
        return from;
    }

    public String getGroup() {
        return group;
    }

    public List<String> getLooks() {
        return looks;
    }

    public String getName() {
        return name;
    }

    public int getNumPage() {
        return numPage;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setLooks(List<String> looks) {
        this.looks = looks;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

}
