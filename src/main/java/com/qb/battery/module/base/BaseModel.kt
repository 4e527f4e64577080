/*
 * Memberless marker interface implemented by repositories such as FeedBackModel.
 */
package com.qb.battery.module.base

interface BaseModel
