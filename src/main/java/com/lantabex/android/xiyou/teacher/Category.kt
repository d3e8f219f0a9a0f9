/*
 * Holds a job category's name and root id with a mutable selection flag.
 */
package com.lantabex.android.xiyou.teacher

class Category(val jobCategoryName: String,
               val jobCategoryRootId: String,
               var isSelected: Boolean)
