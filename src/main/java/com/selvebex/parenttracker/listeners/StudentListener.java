/*
 * Callback that receives a single loaded student.
 */
package com.selvebex.parenttracker.listeners;

import com.selvebex.parenttracker.models.Student;

public interface StudentListener {
    void onStudentLoaded(Student student);
}
