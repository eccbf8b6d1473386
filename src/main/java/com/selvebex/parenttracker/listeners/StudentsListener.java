package com.selvebex.parenttracker.listeners;

import com.selvebex.parenttracker.models.Student;

import java.util.ArrayList;

/**
 * onError receives the server's message for a rejected request, or null when no response was
 * received.
 */
public interface StudentsListener {
    void onStudentsLoaded(ArrayList<Student> students);
    void onError(String errorMessage);
}
