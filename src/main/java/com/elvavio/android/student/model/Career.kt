package com.elvavio.android.student.model

/**
 * 职业大类
 */

class Career(
    val id:Int,val name:String ,//分类id/name
    var fatherCareer:Career?,//父分类
    var selected:Boolean,//是否选中
    val hasChild:Boolean,//是否有子节点
    val categoryLink:String?//职业跳转链接
)
