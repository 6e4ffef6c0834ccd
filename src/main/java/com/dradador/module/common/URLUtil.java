/*
 * Builds the full request URL for each remote service operation the app calls, as public static
 * String fields of URLUtil. One base address, SERVER_IP, is resolved first from the YXT_SERVICE
 * property through Global.getProperty with a built-in fallback, and every later field appends a
 * fixed operation name to it. All of these fields are computed once, in declaration order, when
 * the class is first initialized, so callers only read ready-made strings.
 */
package com.dradador.module.common;

import com.dradador.module.Global;

public class URLUtil {
	/**
	 * Declared before every endpoint field because static initializers run in textual order and
	 * each one reads this value. It is not final, so code may reassign it, but the endpoint fields
	 * have already captured the old value during class initialization and will not follow the
	 * change. The value must end with a slash, since each endpoint is formed by plain
	 * concatenation: a base ending in .svc/ plus Login gives .svc/Login, while a base without the
	 * slash would fuse the operation name into its last path segment.
	 */
	public static String SERVER_IP = Global.getProperty("YXT_SERVICE", "http://service1.elearning.example/ELMOBILESERVICE.svc/");

	/**
	 * 头像上传管理
	 */
	public static final String URL_UPLOADUSERPHOTO = SERVER_IP+"UploadUserPhoto";
	public static final String URL_GETCLIENTTICKET = SERVER_IP+"GetClientTicket";
	public static final String URL_GETSTUDYTRACKCONFIG = SERVER_IP+"GetStudyTrackConfig";
	public static final String URL_GETUSERSTUDYPLAN = SERVER_IP+"GetUserStudyPlan";
	/**
	 * Resolves to the same GetKnowledgeInfo path as URL_GETKONWLEDGEINFO further down; the two
	 * fields are independent strings, so a change to the operation name must be made in both.
	 */
	public static final String URL_GETKNOWLEDGEINFO = SERVER_IP+"GetKnowledgeInfo";
	public static final String URL_GETPOSITIONSTUDYINFO = SERVER_IP+"GetPositionStudyInfo";
	public static final String URL_UPDATESTUDYTRACK = SERVER_IP+"UpdateStudyTrack";
	public static final String URL_UPDATESTUDYSCHEDULE = SERVER_IP+"UpdateStudySchedule";
	/**
	 * Holds the same GetMyPointHistorys path as URL_GETMYPOINTSHISTORY in the points section;
	 * callers may use either field, and both must be kept in step.
	 */
	public static final String URL_GETMYPOINTHISTORYS = SERVER_IP+"GetMyPointHistorys";
	/**
	 * The field name ends in HISTORYS but the operation requested is GetMyLearningHistory,
	 * singular; callers get whatever this string holds, not what the name suggests.
	 */
	public static final String URL_GETMYLEARNINGHISTORYS = SERVER_IP+"GetMyLearningHistory";
	public static final String URL_COMMENTFINSHACCESSCREDIT = SERVER_IP+"CommentFinshAccessCredit";
	public static final String URL_DOCUMENTKNGSUBMITSCHEDULE = SERVER_IP+"DocumentKngSubmitSchedule";
	/**
	 * Same DeleteMyFavorite path as URL_DELMYFAVORITES under the favorites section, so both fields
	 * point at one operation.
	 */
	public static final String URL_DELETEMYFAVORITE = SERVER_IP+"DeleteMyFavorite";
	public static final String URL_GETMYSHARES = SERVER_IP+"GetMyShares";
	public static final String URL_GETCOLLEAGUESHARES = SERVER_IP+"GetColleagueShares";
	public static final String URL_GETPACKAGEKNOWLEDGES = SERVER_IP+"GetPackageKnowledges";
	public static final String URL_GETRECORDINGREFERENCEDATAS = SERVER_IP+"GetRecordingReferenceDatas";
	

    /**
     * 显示知识库列表
     */
    public static final String URL_GETKNOWLEDGEBASEINFO = SERVER_IP+"GetKnowledgeBaseInfo";
	
    /**
     * 积分相关服务
     */
    public static final String URL_GETGLOBALSCORECONFIG = SERVER_IP+"GetGlobalScoreConfig";
    /**
     * Like every field here, this is a plain concatenation evaluated once at class load; nothing
     * is encoded or checked, so an operation name holding spaces or query characters would be sent
     * exactly as written.
     */
    public static final String URL_GETPLANSCORECONFIG = SERVER_IP+"GetPlanScoreConfig";
    public static final String URL_GETPLANSCOREMODE = SERVER_IP+"GetPlanScoreMode";
    public static final String URL_GETDOCUMENTKNGINFO = SERVER_IP+"GetDocumentKngInfo";
    public static final String URL_GETUSERSTUDYPLANINFO = SERVER_IP+"GetUserStudyPlanInfo";
    public static final String URL_GETSTYUSERPLANSHORTVIEWBYID = SERVER_IP+"GetStyUserPlanShortViewByID";
    public static final String URL_GETUSERWEEKSTATISTIC = SERVER_IP+"GetUserWeekStatistic";
    public static final String URL_GETUSERSTATISTIC = SERVER_IP+"GetUserStatistic";
    public static final String URL_GETPOSITIONKNOWLEDGES = SERVER_IP+"GetPositionKnowledges";
    public static final String URL_GETUSERMONTHSTUDYSCORERANK = SERVER_IP+"GetUserMonthStudyScoreRank";
    public static final String URL_GETUSERTOTALSTUDYSCORERANK = SERVER_IP+"GetUserTotalStudyScoreRank";
    
    /**
     * 获取热门知识
     */
    public static final String URL_GETHOTKNOWLEDGES = SERVER_IP+"GetHotKnowledges";
    
    /**
     * 获取最新知识
     */
    public static final String URL_GETNEWKNOWLEDGES = SERVER_IP+"GetNewKnowledges";
    
    /**
     * 获取个人信息，兴趣爱好
     */
    public static final String URL_GETUSERPROFILE = SERVER_IP+"GetUserProfile";
    
    /**
     * 获取我的学习历史
     */
    public static final String URL_GETMYSTUDYHISTORY = SERVER_IP+"GetMyStudyHistory";
    
	/**
	 * 登录相关
	 */
	public static final String URL_CHECKDOMAIN = SERVER_IP+"CheckDomain";
	/**
	 * Login and Logout use the same base as every other call, so whatever YXT_SERVICE resolves to
	 * at class load decides the host for the whole session flow, sign-in included.
	 */
	public static final String URL_LOGIN = SERVER_IP+"Login";
	public static final String URL_LOGOUT = SERVER_IP+"Logout";

	/**
	 * 升级相关
	 */
	public static final String URL_UPDATE = SERVER_IP+"GetAndroidVersionInfo";
	
	/**
	 * 知识
	 */
	public static final String URL_GETKONWLEDGES=SERVER_IP+"GetKnowledges";
	/**
	 * Value equals URL_GETKNOWLEDGEINFO above; the KONWLEDGE spelling exists only in the field
	 * name, and the path itself is GetKnowledgeInfo.
	 */
	public static final String URL_GETKONWLEDGEINFO=SERVER_IP+"GetKnowledgeInfo";
	public static final String URL_GETKONWLEDGECATALOGS=SERVER_IP+"GetKnowledgeCatalogs";
	
	public static final String URL_GETMEETINGS= SERVER_IP+"GetMeetings";
	
	/**
	 * 学习
	 */
	public static final String URL_GETMYCOURSES = SERVER_IP+"GetMyCourses";
	public static final String URL_GETMYLASTSTUDYCOURSES= SERVER_IP + "GetMyLastStudyCourses";
	public static final String URL_ADDTOMYCOURSE =SERVER_IP+"AddToMyCourse";
	public static final String URL_ADDTOMYKNOWLEDGE = SERVER_IP+"AddToMyKnowledge";
	public static final String URL_DELETEMYCOURSE = SERVER_IP+"DeleteMyCourse";
	public static final String URL_DELETEMYKNOWLEDGE= SERVER_IP+"DeleteMyKnowledge";
	public static final String URL_GETSCREENCOURSEINFO = SERVER_IP+"GetScreenCourseInfo";
	public static final String URL_GETINTERACTIONCOURSEINFO = SERVER_IP+"GetInteractionCourseInfo";
	public static final String URL_GETFLASHCOURSEINFO = SERVER_IP+"GetFlashCourseInfo";
	public static final String URL_GETCOURSEPACKAGEINFO = SERVER_IP+"GetCoursePackageInfo";
	public static final String URL_GETMYCOURSEPACKAGEINFO = SERVER_IP + "GetMyCoursePackageInfo";
	/**
	 * Targets DelFromMyCourse, an operation separate from the DeleteMyCourse path held by
	 * URL_DELETEMYCOURSE; the two strings are not interchangeable.
	 */
	public static final String URL_DELFROMMYCOURSE = SERVER_IP+"DelFromMyCourse";
	public static final String URL_GETMYKNOWLEDGES = SERVER_IP+"GetMyKnowledges";
	public static final String URL_GETMYLASTSTUDYKNOWLEDGES= SERVER_IP+"GetMyLastStudyKnowledges";
	
	/**
	 * 公共课
	 */
	public static final String URL_DELETEMYPUBLICCOURESE = SERVER_IP+"DeleteMyPublicCourse";
	public static final String URL_GETMYPUBLICCOURSES = SERVER_IP+"GetMyPublicCourses";
	public static final String URL_APPLYPUBLICCOUTSE = SERVER_IP+"ApplyPublicCourse";
	/**
	 * Whatever the field name suggests, the path requested is GetPublicCourses.
	 */
	public static final String URL_GRTOUBLICCOURSE = SERVER_IP+"GetPublicCourses";
	public static final String URL_GETCOURSES = SERVER_IP+"GetCourses";
	public static final String URL_GETKNOWLEDGESBYCATALOG = SERVER_IP+"GetKnowledgesByCatalog";
	public static final String URL_GETCOURSECATALOGS = SERVER_IP+"GetCourseCatalogs";
	public static final String URL_GETALLCOURSECATALOGS = SERVER_IP+"GetAllCourseCatalogs";
	public static final String URL_GETALLKNOWLEDGECATALOGS = SERVER_IP+"GetAllKnowledgeCatalogs";
	public static final String URL_GETCOURSESBYCATALOG = SERVER_IP+"GetCoursesByCatalog";
	public static final String URL_CHANGEMYCOURSELEANINGPROCESS = SERVER_IP+"ChangeMyCourseLearningProcess";
	public static final String URL_CHANGEMYKNOWLEDGELEANINGPROCESS = SERVER_IP+"ChangeMyKnowledgeLearningProcess";
	
	
	/**
	 * 我的收藏
	 */
	public static final String URL_GETMYFAVORITES = SERVER_IP+"GetMyFavorites";
	/**
	 * Same value as URL_DELETEMYFAVORITE; both yield the DeleteMyFavorite path.
	 */
	public static final String URL_DELMYFAVORITES = SERVER_IP+"DeleteMyFavorite";
	/**
	 * 我的足迹
	 */
	public static final String  URL_GETMYBROWSERHISTORYS = SERVER_IP+"GetMyBrowseHistorys";
	public static final String URL_ADDTOMYFAVORITE = SERVER_IP+"AddToMyFavorite";
	
	/**
	 * 课程评论
	 */
	public static final String  URL_REPLYCOMMENT = SERVER_IP+"ReplyComment";
	public static final String  URL_PUBLISHCOMMENT = SERVER_IP+"PublishComment";
	public static final String  URL_GETPUBLICCOURSEINFO = SERVER_IP+"GetPublicCourseInfo";
	public static final String  URL_GETCOMMENTS = SERVER_IP+"GetComments";
	/**
	 * The only field here with mixed-case letters after URL_; its path matches that suffix
	 * exactly.
	 */
	public static final String  URL_GetCommentsStatisticsInfo=SERVER_IP+"GetCommentsStatisticsInfo";
	
	/**
	 * 消息
	 */
	public static final String URL_GETMYMESSAGES = SERVER_IP+"GetMyMessages"; 
	public static final String URL_DELETEMESSAGE = SERVER_IP+"DeleteMessage";
	public static final String URL_CHANGEMESSAGESTATUS = SERVER_IP +"ChangeMessageStatus";
	public static final String URL_REPLYMESSAGE = SERVER_IP +"ReplyMessage";
	/**
	 * The path is the plural GetPushMessages, though the field name is singular.
	 */
	public static final String URL_GETPUSHMESSAGE = SERVER_IP+"GetPushMessages";

	/**
	 * 会议
	 */
	public static final String URL_GETMASTERMEETINGS = SERVER_IP+"GetMasterMeetings";
	public static final String URL_GETSLAVEMEETINGS = SERVER_IP +"GetSlaveMeetings";
	
	/**
	 * 足迹
	 */
	public static final String URL_DELETEMYBROWSERHISTORY = SERVER_IP+"DeleteMyBrowseHistory";
	
	/**
	 * 评论检索
	 */
	public static final String URL_GETMYCOMMENTS = SERVER_IP+"GetMyComments";
	/**
	 * 我要反馈
	 */
	public static final String URL_GETFEEDBACKTYPE = SERVER_IP +"GetFeedbackType";
	public static final String URL_ADDFEEDBACK = SERVER_IP + "AddFeedback";
	public static final String URL_GETOTHERCOMMENTS = SERVER_IP + "GetOtherComments";
	public static final String URL_GETREFERENCEDATAS =  SERVER_IP + "GetReferenceDatas";
	public static final String URL_CHANGEPASSWORD = SERVER_IP + "ChangePassword";
	
	/**
	 * 同事交流
	 * */
	public static final String URL_GETMYCONTACTS = SERVER_IP + "GetMyContacts";
	
	/**
	 * 分享
	 * */
	public static final String URL_GETDEPARTMENTS = SERVER_IP + "GetDepartments";
	public static final String URL_GETPOSITIONS = SERVER_IP + "GetPositions";
	public static final String URL_SHAREKNOWLEDGE = SERVER_IP + "ShareKnowledge";
	/**
	 * 积分相关
	 * */
	public static final String URL_GETMYPOINTSHISTORY = SERVER_IP + "GetMyPointHistorys";
	//个人资料
	public static final String URL_GETMYPROFILE = SERVER_IP + "GetMyProfile";
	//更新个人资料
	public static final String URL_UPDATEMYPROFILE = SERVER_IP + "UpdateMyProfile";
	//查找课程
	public static final String URL_GETCOURSESBYNAME = SERVER_IP + "GetCoursesByName";
	//查找知识
	public static final String URL_GETKNOWLEDGESBYNAME = SERVER_IP + "GetKnowledgesByName";
	//积分排名
	public static final String URL_GETTOTALRANK = SERVER_IP + "GetTotalRank";
	//我的岗位知识一体化
	public static final String URL_GETMYPOSITIONS = SERVER_IP + "GetMyPositions";
	//考试相关
	public static final String URL_GETUSEREXAM = SERVER_IP + "GetUserExam";//获取用户部门岗位的考试信息
	/**
	 * The Pub suffix on GetUserExamPub is the only difference from the GetUserExam path held by
	 * URL_GETUSEREXAM just above, so the two must not be confused when choosing a field.
	 */
	public static final String URL_GETOPENEXAM = SERVER_IP + "GetUserExamPub";//允许开放的考试信息
}
