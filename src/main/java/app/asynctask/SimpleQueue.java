package app.asynctask;

import java.util.ArrayDeque;

/**
 * First in, first out; dequeue gives null when empty.
 */
public class SimpleQueue<E> extends ArrayDeque<E> implements TaskQueue<E> {

    public void enqueue(E e) {
        offer(e);
    }

    public E dequeue() {
        return poll();
    }
}
