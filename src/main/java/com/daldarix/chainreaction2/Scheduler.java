/*
 * Holds up to max_size tasks in fixed slots: add fills the highest free slot, and update ticks
 * each task from the top down, clearing its slot once it returns COMPLETE.
 */
package com.daldarix.chainreaction2;

public class Scheduler {
	ITask[] mTasks;
	
	public Scheduler( int max_size )
	{
		mTasks = new ITask[max_size];
	}
	
	boolean add( ITask task )
	{
		for (int i = mTasks.length; i!=0; --i)
		{
			if ( mTasks[i-1] == null )
			{
				mTasks[i-1] = task;
				return true;
			}
		}
		
		return false;
	}
	
	void update( float dt )
	{
		for (int i = mTasks.length; i!=0; --i)
		{
			if ( mTasks[i-1] != null )
			{
				if ( mTasks[i-1].update( dt ) == TaskState.COMPLETE )
					mTasks[i-1] = null;
			}
		}
	}
}
