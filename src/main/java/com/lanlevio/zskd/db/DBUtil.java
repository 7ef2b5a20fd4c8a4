/*
 * Creates and opens the app's local SQLite database through one shared helper, and defines every
 * table in it. getInstance builds the helper once from the first context it receives and returns a
 * writable database. Android's helper then calls onCreate when the file is new, and onUpgrade when
 * the stored version is below VERSION. Both callbacks end in createZSKDDb, which runs one CREATE
 * TABLE IF NOT EXISTS per table, so running it again on an existing file only adds tables that are
 * absent.
 */
package com.lanlevio.zskd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtil extends SQLiteOpenHelper{
	/**
	 * Shared helper, set on the first getInstance call and kept for the life of the process.
	 */
	private static DBUtil dbUtil;
	private static final String dbname = "zskd.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. A device whose file was stored with a lower
	 * number, such as 2, gets onUpgrade(db, 2, 3) on its next open, so a schema change reaches
	 * existing installs only if this number is raised.
	 */
	private static final int VERSION = 3;
	/**
	 * The other constructors chain down to this one, each filling in one default: the file name
	 * zskd.db, the version VERSION and a null cursor factory, which makes queries use the
	 * platform's default cursor.
	 */
	private DBUtil(Context context,String name,SQLiteDatabase.CursorFactory factory,int version){
		super(context,name,factory,version);
	}
	private DBUtil(Context context,String name,int version){
		this(context,name,null,version);
	}
	private DBUtil(Context context,String name){
		this(context,name,VERSION);
	}
	private DBUtil(Context context){
		this(context,dbname);
	}
	public static SQLiteDatabase getInstance(Context context){
				
		// The context matters only on the first call; later calls reuse the helper built with it,
		// whatever context they pass.
		if(dbUtil == null) dbUtil = new DBUtil(context);
		// The helper keeps the database it opened, so repeated calls return the same open
		// connection. The first open can run onCreate or onUpgrade on the calling thread.
		return dbUtil.getWritableDatabase();
	}
	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createZskdDB(db);
	}
	public void createZskdDB(SQLiteDatabase db){
		createZSKDDb(db);
	}
	/**
	 * Nothing is migrated or dropped, whatever oldVersion is: tables that already exist keep their
	 * old columns and rows, and only tables missing from the older file are created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createZSKDDb(db);
	}
	/**
	 * Each statement goes through its own execSQL call, because that call runs a single statement.
	 * The -- notes inside the strings are SQL comments that end at the \n, so every column line
	 * needs that newline or the columns after it would be swallowed by the comment. SQLite does
	 * not enforce the varchar lengths; they only give the columns text affinity.
	 */
	public void createZSKDDb(SQLiteDatabase db){
		/**
		 * 用户表
		 */
		String strSQL = "CREATE TABLE IF NOT EXISTS User("
				+"lUserId	VARCHAR(32),	--用户ID\n"
				+"strCode varchar(50),		--设备ID\n"
				+"strToken varchar(200),	--登录token\n"
				+"strUserName		varchar(32),	--姓名\n"
				+"strMobile varchar(32),	--手机号\n"
				+"strSex		varchar(2),		--性别\n"
				+"strRace 	varchar(50) ,	--民族\n"
				+"strEmail	varchar(32) ,	--电子邮箱\n"
				+"strSchoolCode    varchar(50),	--毕业院校编码\n"
				+"strSchoolName    varchar(100),	--毕业院校名称\n"
				+"strDegreeCode    varchar(50),	--学历代码\n"
				+"strDegreeName	varchar(50),    --学历名称\n"
				+"strSpecialityCode	varchar(50),	--专业代码(0 表示自己录入的专业)\n"
				+"strSpecialityName	varchar(100),	--专业名称\n"
				+"strSpecialityName2	varchar(100),	--自己录入的专业名称\n"
				+"strBirthDay	varchar(32),	--出生日期\n"
				+"strPhoto	varchar(200),	--照片地址\n"
				+"strPoliticalStatus	varchar(20),	--政治面貌\n"
				+"strCurrCity	varchar(50),	--所在城市\n"
				+"strFamilyCity	varchar(200),	--户籍\n"
				+"strIntro	text,	--自我介绍\n"
				+"nEmailVerified  integer, -- 0-邮箱未验证，1-验证通过\n"
				+"dtUpdateTime varchar(19),	--更新时间\n"
				+"dtLastLoginTime	varchar(19),	--最近一次登录时间\n"
				+"dtCreateTime	varchar(19),	--创建时间\n"
				+"nLoginCount	integer,	--登录次数\n"
				+"PRIMARY KEY (lUserId));";
		// With lUserId as the primary key, the table holds at most one profile row per user ID.
		db.execSQL(strSQL);
		/**
		 * config表
		 */
		strSQL = "create table if not exists config ("
				+"lUserId VARCHAR(32),	--用户ID	\n"	
				+"name VARCHAR(30),	--可配置信息名称\n"	
				+"valuex text,	--报表CODE\n"	
				+"PRIMARY KEY (lUserId,name));"	;
		// config holds one value per (lUserId, name) pair, so a plain insert of a pair that
		// already exists fails on the composite key.
		db.execSQL(strSQL);
		/**
		 * 订阅条件
		 */
		strSQL = "create table if not exists DYTJ("
				+"DYTJID	integer PRIMARY KEY AUTOINCREMENT, --自增 条件ID\n"
				+"lUserId	varchar(32),	--用户ID\n"
				+"DYLX	varchar(5),		--订阅类型 （职位、宣讲、招聘会）\n"
				+"DYTJ	text,			--订阅条件 json格式 \n"
				+"CJSJ	varchar(19)	--创建时间\n"
				+");";
		// DYTJ and SC take their IDs from AUTOINCREMENT, so the IDs of deleted rows are not handed
		// out again.
		db.execSQL(strSQL);
		/**
		 * 收藏
		 */
		strSQL = "create table if not exists SC("
				+"SCID	integer PRIMARY KEY AUTOINCREMENT,--收藏ID\n"
				+"lUserId	varchar(32),	--用户ID\n"
				+"SCLX	varchar(5),		--收藏类型 (职位、宣讲、招聘会)\n"
				+"SJID	integer,		--数据ID(收藏的具体信息ID)\n"
				+"SCXXGY	text,			--收藏信息概要 json格式 \n"
				+"CJSJ	varchar(19)		--收藏时间\n"
				+");";
		db.execSQL(strSQL);
		/**
		 * 收藏
		 */
		strSQL = "create table if not exists tbAttention("
				+"lId	integer PRIMARY KEY AUTOINCREMENT,--收藏ID\n"
				+"lUserId	varchar(32),	--用户ID\n"
				+"strInfoType	varchar(20),		--收藏类型 (职位、宣讲、招聘会)\n"
				+"lInfoId	long,		--数据ID(收藏的具体信息ID)\n"
				+"strInfo	text,			--收藏信息概要 json格式 \n"
				+"dtCreateTime	varchar(19)		--收藏时间\n"
				+");";
		// lInfoId is declared long, a type name that contains none of SQLite's affinity keywords,
		// so the column gets NUMERIC affinity.
		db.execSQL(strSQL);
		/**
		 * 简历表
		 */
		strSQL = "create table if not exists tbResume("
				+"lId varchar(20),		-- 简历Id\n"
				+"strResumeName varchar(20),		-- 简历名称\n"
				+"lUserId varchar(20),		-- 用户Id\n"
				+"strPhoto varchar(200),		-- 简历头像\n"
				+"strEducationExp   text,		--教育经历json数组{[毕业院校,专业,入学时间,毕业时间,专业,学历]}\n"
				+"strTrainingExp   text,		--培训经历json数组{[培训学校,入学时间,毕业时间,描述]}\n"
				+"strHonour   text,		--个人荣耀json数组{[荣誉名称,获得时间,荣誉说明]}\n"
				+"strWorkExp   text,		--工作经历json数组{[企业名称,开始时间,结束时间,工作描述]}\n"
				+"strProjectExp   text,		--项目经历json数组{[项目名称,开始时间,结束时间,项目描述]}\n"
				+"strCertificate     text,		--证书json数组{[证书名称,证书描述,获得时间]}\n"
				+"strObjective   text,		--求职意向{'QWGZXZ':'期望工作性质','QWCSZY':['期望从事职业'],'QWGZDD':'期望工作地点','QWCSHY':['期望从事行业']}\n"
				+"strOtherInfo     text,			-- 个人补充[{'BT':'标题','NR':'内容'}]\n"
				+"nCompeletePer int,		-- 简历完成度\n"
				+"dtUpdateTime varchar(19),		--更新时间\n"
				+"dtCreateTime varchar(19),		--创建时间\n"
				+"PRIMARY KEY (lId));";
		// tbResume is the table that ResumeDao reads and writes. Rows are keyed by lId and looked
		// up by lUserId, and the text columns hold JSON strings shaped as the notes above show.
		db.execSQL(strSQL);
		/**
		 * 简历投递
		 */
		strSQL = "create table if not exists JLTDJL("
				+"TDID varchar(32) PRIMARY KEY ,	--投递ID\n"
				+"lUserId varchar(32),		-- 用户Id\n"
				+"FJXX text,			--附加信息\n"
				+"ZWID varchar(50),		--投递的职位ID\n"
				+"ZWMC varchar(50),		--投递的职位名称\n"
				+"DWID varchar(50),		--投递的单位ID\n"
				+"DWMC varchar(50),		--投递的单位名称\n"
				+"GZLXDMMC varchar(10),	--工作类型名称\n"
				+"TDZT varchar(5),		--投递状态 （WTD-未投递，YTD-已投递，YDK-已打开，YXZ-已下载，TDSB-投递失败）\n"
				+"GXSJ varchar(19),		--更新时间\n"
				+"CJSJ varchar(19)		--创建时间\n"
				+");";
		// JLTDJL holds one row per TDID, while JLTDZT below can hold many rows for the same TDID,
		// each with its own auto-numbered ID and a status code such as YTD.
		db.execSQL(strSQL);
		/**
		 * 简历投递记录
		 */
		strSQL = "create table if not exists JLTDZT("
				+"JLTDZTID integer PRIMARY KEY AUTOINCREMENT,	--投递ID\n"
				+"TDID varchar(32),			--投递ID\n"
				+"lUserId varchar(32),	-- 用户Id\n"
				+"TDZT varchar(10),		--投递状态（WTD-未投递，YTD-已投递，YDK-已打开，YXZ-已下载，TDSB-投递失败）\n"
				+"\n"
				+"CJSJ varchar(19)		--创建时间\n"
				+");";
		db.execSQL(strSQL);
		/**
		 * 基础数据表
		 */
		strSQL = "create table if not exists JCSJ(SJBM varchar(20),	--数据编码\n"
				+"SJMC varchar(50),	--数据名称\n"
				+"SJLX varchar(10),	--数据类型\n"
				+"PRIMARY KEY (SJBM));";
		db.execSQL(strSQL);
		/**
		 * 简历附件
		 */
		strSQL = "create table if not exists JLFJ("
				+"JLFJID varchar(20),	--简历附件ID\n"
				+"lUserId varchar(32),	--用户Id\n"
				+"FJMC varchar(50),	--名称\n"
				+"CJRQ varchar(19),	--创建时间\n"
				+"PRIMARY KEY (JLFJID));";
		db.execSQL(strSQL);
		/**
		 * 筛选条件表
		 */
		strSQL = "create table if not exists SELECTOR("
				+"SELECTORID integer PRIMARY KEY AUTOINCREMENT,	--筛选条件ID\n"
				+"dtCreateTime varchar(19),		--创建时间\n"
				+"strSSCondition varchar(32),			--筛选条件\n"
				+"code varchar(19),		--strJson HashCode\n"
				+"strInfoType varchar(32)		--筛选类型\n"
				+");";
		db.execSQL(strSQL);
		/*
		 * app 编码类别值
		 */
		strSQL = "create table if not exists tbAppCodeItem("
				+"strCode    \t\t\ttext \t\t\tnot null,\t\t\t\t\t-- 编码编号\n"
				+"strItemCode   \t\ttext \t\t\tnot null,\t\t\t\t\t-- 明细编号\n"
				+"strItemName   \t\ttext \t\t\tnot null,\t\t\t\t\t-- 明细名称\n"
				+"strParentCode \t\ttext,  -- 所属编码编号\n"
				+"strParentItemCode  \ttext,\t\t\t\t\t\t\t\t\t-- 所属明细编号\n"
				+"nOrder      \t\t\tint \t\t\t\t\tnot null \tdefault 1, \t\t-- 排序\n"
				+"PRIMARY KEY (strCode,strItemCode));";
		// The composite key (strCode, strItemCode) lets the same item code appear under different
		// codes, and nOrder becomes 1 when an insert leaves it out.
		db.execSQL(strSQL);
		/*
		 * 是否已读
		 */
		strSQL = "create table if not exists tbIsread("
				+"ID integer PRIMARY KEY AUTOINCREMENT,\t--ID\n"
				+"lUserId    \t\t\ttext\t\t\tnot null,\t\t\t\t\t-- 用户ID\n"
				+"type    \t\t\ttext \t\t\tnot null,\t\t\t\t\t-- 类型\n"
				+"lId      \t\ttext\t\t\t   not null \t\t--筛选类型\n"
				+");";
		// No uniqueness is declared on (lUserId, type, lId), so recording the same item twice adds
		// a second row unless the caller checks first.
		db.execSQL(strSQL);
		/*
		 * 本地相关信息
		 */
		strSQL = "CREATE TABLE IF NOT EXISTS dbConfig("
				+"infoId	VARCHAR(32),	--信息ID\n"
				+"strContent text,		--信息内容\n"
				+"strVersion varchar(32),	--信息版本号\n"
				+"dtUpdateTime varchar(19),	--更新时间\n"
				+"PRIMARY KEY (infoId));"	;	
		// dbConfig keeps one row per infoId, holding the content, its version string and an update
		// time.
		db.execSQL(strSQL);
	}
}
