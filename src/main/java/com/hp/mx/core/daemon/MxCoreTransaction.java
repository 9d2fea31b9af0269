package com.hp.mx.core.daemon;

/**
 * Marks a unit of work against the node store. The store is held in memory and applies each
 * operation at once, so the transaction carries no state.
 */
public class MxCoreTransaction
{
}
