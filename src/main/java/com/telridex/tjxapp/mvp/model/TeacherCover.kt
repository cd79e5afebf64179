/*
 * Cover data for a coach: user id, brief text and picture strings, each with a default.
 */
package com.telridex.tjxapp.mvp.model

import java.util.ArrayList

class TeacherCover(var userId: Int = 0,
                   var brief: String = "",
                   var pictures: MutableList<String> = ArrayList())
