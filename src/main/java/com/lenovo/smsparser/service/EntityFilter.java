/*
 * Predicate that decides whether a LeSmsEntity passes.
 */
package com.lenovo.smsparser.service;

import com.lenovo.smsparser.model.LeSmsEntity;

public interface EntityFilter
{
    boolean accept(LeSmsEntity entity);
}
