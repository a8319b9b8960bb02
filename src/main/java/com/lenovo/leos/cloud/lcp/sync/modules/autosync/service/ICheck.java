/*
 * One-method contract for a check that computes and returns a result of type T on demand.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

public interface ICheck<T>
{
    public T check();
}
