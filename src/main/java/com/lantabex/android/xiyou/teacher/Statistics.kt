/*
 * Groups the statistics sections into one object. Each section is nullable and stays null until
 * assigned, so callers must check before use.
 */
package com.lantabex.android.xiyou.teacher

class Statistics {

    var companyForApps:List<CompanyForApp>? = null

    var registerForApps:List<RegisterForApp>? = null

    var summaryForApps:List<SummaryForApp>? = null

    var tutorForApps:List<TutorForApp>? = null

    /**
     * Only this section is a mutable ArrayList, while the other lists are read-only List.
     */
    var typeForApps:ArrayList<TypeForApp>? = null

    var scoreForApp: ScoreForApp? = null

    var journalCountForApp: JournalCountForApp? = null

    //预警统计体
    var earlyWarningForApps: EarlyWarningForAppResponse? = null

    var signPeopleForApp: SignPeopleForApp? = null

    var signInRateForApp: SignInRateForApp? = null
}
