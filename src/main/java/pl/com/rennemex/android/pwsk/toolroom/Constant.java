/*
 * Collects the app's fixed values: preference and payload keys, default location ids, folder and
 * file names, and integer codes that tell a receiver which event or result a message carries. Most
 * code groups start from a threshold and add small offsets, so each screen or task owns its own
 * numeric range. As defined, no two codes in this class share a value, and new codes must keep
 * that so handlers cannot mistake one event for another. The find-by and document-type groups are
 * selector values compared as given.
 */
package pl.com.rennemex.android.pwsk.toolroom;

public final class Constant {

	/**
	 * defaultLocationUser and defaultLocationWarehouse are the text forms of the long ids -2 and
	 * -1 declared below, so the two sets must change together. dots is the single Unicode ellipsis
	 * character, not three periods.
	 */
	public final static String 
			tag_contentVersion = "WERSJA"
			, tag_contentDelete = "USUNIETE"
			, tag_content_appUuid = "STANOWISKO_UUID"
			, tag_content_appName = "STANOWISKO_OPIS"
			, defaultLocationUser = "-2"
			, defaultLocationWarehouse = "-1"
			, locationOfUserType = "0"
			, dots = "\u2026"
			, liquidatedFlag = "(L) "
			, LOGGED_user_key = "logged user"
			, LOGGED_password_key = "logged password"
			, whsGroupsInlet = "WHS_GROUPS"
			, listOfWarehousesInset = "WAREHOUSE_REFS"
			, listOfWarehousesToInset = "WAREHOUSE_TO_REFS"
			, listInsetKeyword = "LIST"
			, powerKey = "uhf.power"
			, IMPORT_FOLDER = "/import"
			, EXPORT_FOLDER = "/export"
			, REPORT = "report.txt";

	/**
	 * Long forms of the default location ids, plus two fixed contractor references. The location
	 * ids must match their string twins above.
	 */
	public static final long
			longDefaultLocationWarehouse = -1
			, longDefaultLocationUser = -2
			, defaultLiquidatorContractorPwskRef = 4
			, defaultInterLocationShiftContractorPwskRef = -6;

	public final static boolean testVersion = true;

	/**
	 * Login codes sit at 5400 and 5409 and the update issue at 5399. The sync codes are offsets
	 * from 5100: syncCompleted = 5100 + 100 = 5200 and syncImportFailure = 5100 + 31 = 5131, all
	 * below the update range that starts at 5300.
	 */
	public final static int
			loginChannelIssue = 5409
			, loginChannelOk = 5400
			, updateChannelIssue = 5399
			, channelServiceThreshold = 5100
			, syncCompleted = channelServiceThreshold + 100
			, syncInProgress = channelServiceThreshold + 1
			, syncInMessage = channelServiceThreshold + 2
			, syncCancelled = channelServiceThreshold + 102
			, syncException = channelServiceThreshold + 103
			, syncStart = channelServiceThreshold + 10
			, syncExportStart = channelServiceThreshold + 20
			, syncExportContentCollected = channelServiceThreshold + 21
			, syncExportFailure = channelServiceThreshold + 22
			, syncImportStart = channelServiceThreshold + 30
			, syncImportFailure = channelServiceThreshold + 31

	;

	/**
	 * Update codes are absolute values from 5300 to 5320, between the sync codes and the login
	 * codes.
	 */
	public final static int
			updateChannelChecking = 5300
			, updateChannelChecked = 5301
			, updateChannelDownloading = 5310
			, updateChannelDownloaded = 5311
			, updateChannelCheckingException = 5309
			, updateChannelProgress = 5320
				;

	/**
	 * Offsets are not in declaration order: toolReleaseFailure is 6113, preselectionDone 6114,
	 * selectionDone 6115 and accessRightIssue 6116.
	 */
	public final static int
			toolsSelectionThreshold = 6100
			, progress = toolsSelectionThreshold + 1
			, cancelled = toolsSelectionThreshold + 2
			, failure = toolsSelectionThreshold + 3
			, selectionDone = toolsSelectionThreshold + 15
			, preselectionDone = toolsSelectionThreshold + 14
			, toolDuplication = toolsSelectionThreshold + 10
			, toolMultiplicity = toolsSelectionThreshold + 11
			, toolWHSIssue = toolsSelectionThreshold + 12
			, accessRightIssue = toolsSelectionThreshold + 16
			, toolReleaseFailure = toolsSelectionThreshold + 13
			;

	/**
	 * The card edit results are 7101 and 7102.
	 */
	public final static int
			toolsCardEditActivityThreshold = 7100
			, saveSuccessful = toolsCardEditActivityThreshold + 1
			, saveFailure = toolsCardEditActivityThreshold + 2
				;

	/**
	 * headerSaveFailure uses offset 12, so it is 8112 while headerSaveSuccessful is 8110, and 8111
	 * is unassigned.
	 */
	public final static int
			toolCardItemInsertActivityThreshold = 8100
			, detailsSaveSuccessful = toolCardItemInsertActivityThreshold + 1
			, detailsSaveFailure = toolCardItemInsertActivityThreshold + 2
			, headerSaveSuccessful = toolCardItemInsertActivityThreshold + 10
			, headerSaveFailure = toolCardItemInsertActivityThreshold + 12
				;

	/**
	 * Adapter codes are 9110–9111 and article creation results are 9120–9121.
	 */
	public final static int
			toolCardItemsListActivityThreshold = 9100
			, articlesListActionOnAdapterProgress = toolCardItemsListActivityThreshold + 10
			, articlesListActionOnAdapterRefreshed = toolCardItemsListActivityThreshold + 11
			, articlesListArticleCreationSuccessful = toolCardItemsListActivityThreshold + 20
			, articlesListArticleCreationFailure = toolCardItemsListActivityThreshold + 21
				;

	/**
	 * Only offsets 11 and 19 are used, giving 11111 and 11119.
	 */
	public final static int
			toolCardItemActivityThreshold = 11100
			, previewActionAfterDelete = toolCardItemActivityThreshold + 11
			, previewActionFailure = toolCardItemActivityThreshold + 19
				;

	/**
	 * actionOnCancel (3102) is declared after actionOnBackPressed (3103). The duplication and
	 * problem codes jump to 3120 and 3121.
	 */
	public final static int
			documentItemsListActivityThreshold = 3100
			, actionOnCodeSearchFailure = documentItemsListActivityThreshold + 1
			, actionOnBackPressed = documentItemsListActivityThreshold + 3
			, actionOnCancel = documentItemsListActivityThreshold + 2
			, actionOnDatabaseFailure = documentItemsListActivityThreshold + 5
			, actionOnAdapterProgress = documentItemsListActivityThreshold + 6
			, actionOnSelectionMessage = documentItemsListActivityThreshold + 7
			, actionOnAdapterLoaded = documentItemsListActivityThreshold + 8
			, actionOnDocumentItemDuplication = documentItemsListActivityThreshold + 20
			, actionOnDocumentItemProblem = documentItemsListActivityThreshold + 21
				;

	/**
	 * The document screen's codes run from 1110 to 1130, and their offsets are not in declaration
	 * order.
	 */
	public final static int
			documentActivityThreshold = 1100
			, actionOnCreate = documentActivityThreshold + 10
			, actionOnUHFSaveButtonPressed = documentActivityThreshold + 13
			, actionOnSaveSucceed = documentActivityThreshold + 12
			, actionOnSaveFailure = documentActivityThreshold + 19
			, actionOnFailureFinish = documentActivityThreshold + 21
			, actionOnDeleteCountdown = documentActivityThreshold + 30
				;

	/**
	 * Only the base value 4100 is defined for this range.
	 */
	public final static int
			documentItemsBatchTaskThreshold = 4100
					;

	/**
	 * The four statistics categories are 30130 to 30133.
	 */
	public final static int
			documentItemsStatisticsThreshold = 30100
			, itemsStatisticsUnknown = documentItemsStatisticsThreshold + 30
			, itemsStatisticsAccepted = documentItemsStatisticsThreshold + 31
			, itemsStatisticsDuplicated = documentItemsStatisticsThreshold + 32
			, itemsStatisticsRejected = documentItemsStatisticsThreshold + 33
					;

	public final static int
			documentsApproveListActivityThreshold = 2600
			, onDocumentsListRefresh = documentsApproveListActivityThreshold + 1
			, onDocumentsListException = documentsApproveListActivityThreshold + 2
					;

	/**
	 * onItemsListRequest is 2600 + 100 = 2700, with its results at 2701–2703.
	 * onItemsListAdapterProgress is the fixed value 3204 and is not derived from either base.
	 */
	public final static int
			onItemsListRequest = documentsApproveListActivityThreshold + 100
			, onItemsListRefresh = onItemsListRequest + 1
			, onItemsListMissed = onItemsListRequest + 2
			, onItemsListException = onItemsListRequest + 3
			, onItemsListAdapterProgress = 3204
				;

	/**
	 * Edit results follow the request range: onItemEditDone = 2700 + 10 = 2710 and
	 * onItemEditFailure = 2711.
	 */
	public final static int
			onItemEditDone = onItemsListRequest + 10
			, onItemEditFailure = onItemEditDone + 1
				;

	/**
	 * Codes 31101–31102 belong to the list itself and 31111–31112 to an employee's articles.
	 */
	public final static int
			employeesListActivityThreshold = 31100
			, employeesListBuildCompleted = employeesListActivityThreshold + 1
			, employeesListBuildInProgress = employeesListActivityThreshold + 2
			, employeeArticlesListBuildInProgress = employeesListActivityThreshold + 11
			, employeeArticlesListBuildCompleted = employeesListActivityThreshold + 12
				;

	/**
	 * -1 is the default search and 0–8 select specific fields. 9 is not used, and findByUhf is 10.
	 */
	public final static int
			findByDefault = -1
			, findByName = 0
			, findByIndex = 1
			, findByCatalogNumber = 2
			, findByBarcode = 3
			, findBySerialNumber = 4
			, findByInventoryNumber = 5
			, findByStatus = 6
			, findByGroup = 7
			, findByType = 8
			, findByUhf = 10
				;

	/**
	 * The document type codes are not consecutive and documentTypeZWS is negative, so compare them
	 * constant by constant, never by range.
	 */
	public final static int
			documentTypeZWS = -4
			, documentTypeRW = 1
			, documentTypeLT = 2
			, documentTypePZ = 3
			, documentTypeZW = 4
			, documentTypeRWZ = 5
			, documentTypeMMM = 9
			, documentTypePRZ = 23
			, documentTypeML = 22
				;

}
