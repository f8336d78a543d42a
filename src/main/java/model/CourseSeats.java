package model;

/**
 * The seats of a course, public and private, as CourseDetail and CoursePayWayResponse carry them.
 */
public class CourseSeats {
    private int capacity;
    private int booked;
    private int privateCapacity;
    private int privateBooked;

    public int getCapacity() {
        return capacity;
    }

    public int getBooked() {
        return booked;
    }

    public int getPrivateCapacity() {
        return privateCapacity;
    }

    public int getPrivateBooked() {
        return privateBooked;
    }
}
