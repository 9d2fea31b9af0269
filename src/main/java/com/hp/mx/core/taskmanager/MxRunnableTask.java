package com.hp.mx.core.taskmanager;

/**
 * A task the server runs.
 */
public abstract class MxRunnableTask implements Runnable
{
}
