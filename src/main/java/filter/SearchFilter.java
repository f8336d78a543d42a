/*
 * Holds the values of one search: a filter kind plus an optional title, course, teacher, keyword
 * and a time range. The time and keyword setters turn null or empty input into defaults, so those
 * three getters never return null; title, course and teacher are stored as given.
 */
package filter;

import android.text.TextUtils;

public class SearchFilter {
    /**
     * Holds the filter kind despite its name; the constructor always overwrites this COURSE
     * default.
     */
    private FilterType callback = FilterType.COURSE;
    private String title;
    private String course;
    private String teacher;
    private String keyword = "";
    private String startTime = "00:00";
    private String endTime = "23:59";

    public SearchFilter(FilterType callback) {
        this.callback = callback;
    }


    public String getEndTime() {
        return endTime;
    }


    public String getTitle() {
        return title;
    }


    public FilterType getCallback() {
        return callback;
    }



    public String getStartTime() {
        return startTime;
    }


    public String getKeyword() {
        return keyword;
    }

    public String getCourse () {
        return course;
    }


    public String getTeacher () {
        return teacher;
    }

    /**
     * Null or empty falls back to the end of the day, 23:59, matching the 00:00 that setStartTime
     * uses.
     */
    public void setEndTime(String endTime) {
        if (TextUtils.isEmpty(endTime)) {
            endTime = "23:59";
        }
        this.endTime = endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setStartTime(String startTime) {
        if(TextUtils.isEmpty(startTime)) {
            startTime = "00:00";
        }
        this.startTime = startTime;
    }


    public void setKeyword(String keyword) {
        if(TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        this.keyword = keyword;
    }

    public void setCourse (String course) {
        this.course = course;
    }


    public void setTeacher (String teacher) {
        this.teacher = teacher;
    }

    public enum FilterType {
        COURSE,
        TEACHER,
        TIME,
    }
}
