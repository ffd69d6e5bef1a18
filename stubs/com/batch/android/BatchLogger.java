// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android;

/**
 * Stand-in for the Batch push SDK's BatchLogger: the type of Logger.handler, which Logger never
 * calls, so it has no members.
 */
public interface BatchLogger
{
}
