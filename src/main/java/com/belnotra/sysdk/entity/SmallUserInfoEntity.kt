/*
 * Holds user session data and decides whether notice dialogs should appear, comparing the three
 * notice fields with flags and stored id lists read through PreferencesHelper. The notice2 and
 * notice3 checks leave out notices whose ids are already stored. When exactly one unseen notice
 * remains, they call a PreferencesHelper setter, so running them can change stored state.
 */
package com.belnotra.sysdk.entity

import com.belnotra.sysdk.utils.PreferencesHelper

data class SmallUserInfoEntity(
    val uid: String,
    val username: String,
    val app_uid: String,
    val mobile: String,
    val token: String,
    val platform_money: Int,
    val question_contract_enabled: String,
    val unread_msg: Int,
    val everyday_duration: Int,
    val si: String,
    val ct: String,
    val notice_info1: NoticeEntity?,
    val notice_info2: List<NoticeEntity>?,
    val notice_info3: List<NoticeEntity>?,
    val game_duration: Int,
){
    fun isShowNoticeDialog(): Boolean{
        // The order of the checks matters. When notice1 qualifies, neither list check runs, and
        // the notice3 check runs before notice2, so notice2's check and its setter call happen
        // only when both earlier checks are false.
        return if((notice_info1 != null && PreferencesHelper.isShowNotice1()) || isShowNotice3Dialog() || isShowNotice2Dialog()){
            true
        }else{
            false
        }
    }

    fun isShowNotice2Dialog(): Boolean{
        val list = PreferencesHelper.getNotice2Ids()
        var flag = false
        // return@forEach only skips to the next element, so flag ends true if any notice id is
        // missing from the stored list.
        notice_info2?.forEach {
            if (!list.contains(it.id)){
                flag = true
                return@forEach
            }
        }
        // When nothing is unseen and the stored flag is off, this returns false without calling
        // any setter.
        if(!PreferencesHelper.isShowNotice2() && !flag){
            return false
        }
        if(flag){
            return notice_info2?.filterNot { list.contains(it.id) }?.let {
                if(it.isNotEmpty()){
                    // Example: two unseen notices return true with no setter call, while exactly
                    // one unseen notice calls setShowNotice2 and then returns true.
                    if(it.size == 1){
                        PreferencesHelper.setShowNotice2()
                    }
                    true
                }else{
                    false
                }
            }?: false
        }else{
            val ids = PreferencesHelper.getNotice2Ids()
            // A null notice_info2 becomes an empty list, so the result is false.
            val l = notice_info2?.filterNot { ids.contains(it.id) }?: listOf()
            if(l.isNotEmpty()){
                if(l.size == 1){
                    PreferencesHelper.setShowNotice2()
                }
                return true
            }else{
                return false
            }
        }
    }

    /**
     * Follows the same steps as isShowNotice2Dialog, but over notice_info3 with its own stored
     * ids, flag and setter.
     */
    fun isShowNotice3Dialog(): Boolean{
        val list = PreferencesHelper.getNotice3Ids()
        var flag = false
        notice_info3?.forEach {
            if (!list.contains(it.id)){
                flag = true
                return@forEach
            }
        }
        if(!PreferencesHelper.isShowNotice3() && !flag){
            return false
        }
        if(flag){
            return notice_info3?.filterNot { list.contains(it.id) }?.let {
                if(it.isNotEmpty()){
                    if(it.size == 1){
                        PreferencesHelper.setShowNotice3()
                    }
                    true
                }else{
                    false
                }
            }?: false
        }else{
            val ids = PreferencesHelper.getNotice3Ids()
            return notice_info3?.filterNot { ids.contains(it.id) }?.let {
                if(it.isNotEmpty()){
                    if(it.size == 1){
                        PreferencesHelper.setShowNotice3()
                    }
                    true
                }else{
                    false
                }
            }?: false
        }
    }
}
