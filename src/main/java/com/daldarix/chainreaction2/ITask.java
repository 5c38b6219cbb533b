/*
 * Unit of work that can be reset and advanced with a total time, reporting its TaskState.
 */
package com.daldarix.chainreaction2;

public interface ITask {
   void reset();
   TaskState update(float totalTime);
}
