/*
 * Plain data holder that carries a single integer health_id and nothing else.
 */
package com.pelrivik.stopsmoking.model.Common;

public class HealthData
{
    public int health_id;
}
