package instructor;

/**
 * An instructor as the server describes one: name, title, photo and introduction.
 */
public class Instructor {
    private String id, name, title, photo, intro;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public String getIntro() {
        return intro;
    }
}
