/*
 * Marker interface: a Queue that adds no members of its own.
 */
package app.asynctask;

import java.util.Queue;

public interface TaskQueue<E> extends Queue<E> {}
