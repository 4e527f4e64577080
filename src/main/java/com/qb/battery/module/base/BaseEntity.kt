/*
 * One open base class so that every entity subclass is Serializable.
 */
package com.qb.battery.module.base

import java.io.Serializable

open class BaseEntity : Serializable
