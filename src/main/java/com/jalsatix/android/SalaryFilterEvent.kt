/*
 * Carries the chosen Salary, which may be null, to EventBus subscribers.
 */
package com.jalsatix.android

class SalaryFilterEvent(val item: SalaryFilter.Salary?)
