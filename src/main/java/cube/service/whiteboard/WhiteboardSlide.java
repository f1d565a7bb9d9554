/*
 * Plain data holder for one slide state: its group, resource name, page URLs, current page, page
 * count, sender and a list of looks. The fields have package access, so code in this package can
 * set them directly without the setters. The looks list can only be set through its setter or by
 * direct field access, since no constructor takes it.
 */
package cube.service.whiteboard;

import java.util.List;

public class WhiteboardSlide {

    String group;
    String name;
    List<String> urls;
    int currentPage;
    int numPage;
    String from;
    List<String> looks;

    public WhiteboardSlide() {
    }

    /**
     * Leaves urls and looks null; the board name argument is stored as the group.
     */
    public WhiteboardSlide(String resourceName, int pageNumber, int numberOfPages, String from, String boardName) {
        this.name = resourceName;
        this.currentPage = pageNumber;
        this.numPage = numberOfPages;
        this.from = from;
        this.group = boardName;
    }

    public WhiteboardSlide(List<String> urls, String resourceName, int pageNumber, int numberOfPage, String from, String group) {
        // The list reference is stored as given, not copied.
        this.urls = urls;
        this.name = resourceName;
        this.currentPage = pageNumber;
        this.numPage = numberOfPage;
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
