package model;

import java.util.List;

/**
 * What a course search can be narrowed by: stores, the courses of each course group and the
 * teachers of each teacher group.
 */
public class SearchFilterResponse {
    private List<StoreItem> stores;
    private List<CourseGroup> courseGroups;
    private List<TeacherGroup> teacherGroups;

    public List<StoreItem> getStores() {
        return stores;
    }

    public List<CourseGroup> getCourseGroups() {
        return courseGroups;
    }

    public List<TeacherGroup> getTeacherGroups() {
        return teacherGroups;
    }

    public static class Option {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class StoreItem extends Option {
    }

    public static class CourseGroup {
        private List<Option> courses;

        public List<Option> getCourses() {
            return courses;
        }
    }

    public static class TeacherGroup {
        private List<Option> teachers;

        public List<Option> getTeachers() {
            return teachers;
        }
    }
}
