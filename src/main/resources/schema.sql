-- The framework's tables and seed rows, run once on an empty database (DBUtil).
create table GP_OPERATOR (ID integer not null primary key, CODE varchar(50), NAME varchar(100),
	PASSWORD varchar(100), CREATETIME date, ROLEID integer, CORPID integer, STATUS integer);
-- Administrator: ID 1, empty password (stored as GO9.encryptPWD gives it)
insert into GP_OPERATOR (ID, CODE, NAME, PASSWORD, ROLEID, CORPID, STATUS)
	values (1, 'ADMINISTRATOR', '系统管理员', 'e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855', 1, 999, 1);
-- TEST: the operator of TestMidDispatch's clone login, also with an empty password
insert into GP_OPERATOR (ID, CODE, NAME, PASSWORD, ROLEID, CORPID, STATUS)
	values (2, 'TEST', '测试', 'e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855', 1, 999, 1);
create table S_LOGIN (SESSIONID integer not null primary key, OPERATORID integer, DSN varchar(50),
	CORPID integer, REMOTEADDR varchar(50), COMPUTERNAME varchar(100), LOGINTIME timestamp);
insert into S_LOGIN (SESSIONID, OPERATORID, DSN, CORPID, REMOTEADDR, COMPUTERNAME) values (22000, 1, 'dev', 999, '127.0.0.1', 'localhost');
create table S_AUTONUMBER (NAME varchar(100) not null primary key, NUMBERVALUE integer);
-- stock rows per material, unit, warehouse and receipt
create table V_CheckMtl6Stock (MATERIALID integer, MTLUNIT1 integer, WHSID integer, MTLMODEL1 varchar(100),
	MPROP integer, STRIPECODE varchar(50), BATCHNO varchar(50), BATCHCODE varchar(50), RKNO varchar(50),
	RKID varchar(50), SUPPLIER varchar(50), COUNTRY integer, PACKING varchar(50), PONO varchar(50), AMOUNT decimal(16, 4));
insert into V_CheckMtl6Stock values (30592, 30492, 15211, 'EEE1CA100SR  用于家用电器', 10000, '', '', '.', '200905070418', '34649', '', 10800, '', '', 12);
insert into V_CheckMtl6Stock values (30592, 30492, 15211, 'EEE1CA100SR  用于家用电器', 10000, '', '', '.', '200905070418', '34649', '', 10800, '', '', 3.5);
insert into V_CheckMtl6Stock values (30593, 30492, 15211, 'EEE1CA200SR', 10000, '', '', '.', '200905070419', '34650', '', 10800, '', '', 7);
-- BEGIN cloud
-- The cloud ladder's rows (one record a column, the value serialized), its messages and saved jobs.
create table C_ROWS (TABLENAME varchar(100) not null, ROWKEY varchar(200) not null, COLNAME varchar(200) not null,
	COLVALUE blob(16M), primary key (TABLENAME, ROWKEY, COLNAME));
create table S_MESSAGES (MSGID varchar(200) not null primary key, SUBJECT varchar(200), ACTION varchar(4000),
	MSGTYPE varchar(50), MSGONLY smallint, MESSAGE varchar(4000), TASK blob(16M), STATUS integer,
	RESULT varchar(4000), OPERATORID integer, CREATETIME timestamp);
create table S_JOBS (JOBID varchar(100) not null primary key, SPLITCLASS varchar(200), MAPCLASS varchar(200),
	MERGERCLASS varchar(200), DISPATCHNAME varchar(200), CLASSNAME varchar(200), METHODNAME varchar(200),
	SYNC smallint, ATTRIBUTES blob(16M), OPERATORID integer, CREATETIME timestamp);
-- END cloud
-- BEGIN documents
create table SCM_TESTHEAD (BILLNO varchar(30), BILLID integer not null primary key, NAME varchar(100),
	TEST varchar(100), FIELD1 varchar(100), HCORPID integer);
create table SCM_TESTDTL (OID integer not null primary key, BILLID integer, MEMO varchar(100));
insert into SCM_TESTHEAD values ('T0001', 1, '测试一', 'a', 'f1', 999);
insert into SCM_TESTHEAD values ('T0002', 2, '测试二', 'b', 'f2', 999);
insert into SCM_TESTDTL values (1, 1, '明细一');
insert into SCM_TESTDTL values (2, 1, '明细二');
insert into SCM_TESTDTL values (3, 2, '明细三');
create table SCM_BEGORDERHEAD (BILLID integer not null primary key, BILLNO varchar(30), BILLDATE date, CORPID integer);
create table SCM_BEGORDERLIST (BILLID integer not null primary key, BILLNO varchar(30), BILLDATE date, CORPID integer);
insert into SCM_BEGORDERHEAD values (1, 'BO0001', '2007-03-26', 10000);
insert into SCM_BEGORDERLIST values (1, 'BO0001', '2007-03-26', 10000);
insert into SCM_BEGORDERLIST values (2, 'BO0002', '2007-03-27', 10000);
create table DU_SALEORDER_H (BILLID integer not null primary key, BILLNO varchar(30), BILLDATE date,
	CUSTOMER varchar(100), STATUS integer);
create table DU_SALEORDER_D (OID integer not null primary key, BILLID integer, MATERIAL varchar(50), QTY decimal(16, 4));
create table DU_PREPAYKILLB_H (BILLID integer not null primary key, BILLNO varchar(30), BILLDATE date, STATUS integer);
create table DU_PREPAYKILLB_D (OID integer not null primary key, BILLID integer, MATERIAL varchar(50), KILLQTY decimal(16, 4));
create table WM_OUTBOUND_NOTICE_HEADER (BILLID integer not null primary key, BILLNO varchar(30), STATUS integer);
create table WM_OUTBOUND_NOTICE_DETAIL (OID integer not null primary key, BILLID integer, MATERIAL varchar(50), QTY decimal(16, 4));
insert into WM_OUTBOUND_NOTICE_HEADER values (1, 'ON0001', 10);
insert into WM_OUTBOUND_NOTICE_HEADER values (2, 'ON0002', 0);
insert into WM_OUTBOUND_NOTICE_DETAIL values (1, 1, 'M001', 5);
insert into WM_OUTBOUND_NOTICE_DETAIL values (2, 2, 'M002', 8);
-- the map rows of pushes (BillDocument.rstMapData), with the target bill they were saved with (MBillDoc)
create table S_BILLMAP (EDGEKEY varchar(100), BILLTYPE integer, BILLID integer, BILLDTLID integer, TGTBILLTYPE integer,
	TGTBILLID integer, TGTBILLDTLID integer, TABLEINDEX integer, AMOUNT decimal(16, 4));
-- END documents

-- BEGIN dictionaries
-- Dictionary tables: root -1 (the whole dictionary) holds root 0, which holds the items (MDictionary).
create table CP_YANSE (ID integer not null primary key, CODE varchar(50), NAME varchar(100), FOREIGNNAME varchar(100),
	NODETYPE integer, TLEFT integer, TRIGHT integer, LEVEL integer, PARENTID integer, CORPID integer, STATUS integer);
insert into CP_YANSE (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (-1, '全部', 1, 1, 4, -1, -1, 999, 0);
insert into CP_YANSE (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (0, '颜色', 1, 2, 3, 0, -1, 999, 0);
create table CP_YIFULEIXING (ID integer not null primary key, CODE varchar(50), NAME varchar(100), FOREIGNNAME varchar(100),
	NODETYPE integer, TLEFT integer, TRIGHT integer, LEVEL integer, PARENTID integer, CORPID integer, STATUS integer);
insert into CP_YIFULEIXING (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (-1, '全部', 1, 1, 4, -1, -1, 999, 0);
insert into CP_YIFULEIXING (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (0, '衣服类型', 1, 2, 3, 0, -1, 999, 0);
create table CP_YIFU (ID integer not null primary key, CODE varchar(50), NAME varchar(100), FOREIGNNAME varchar(100),
	NODETYPE integer, TLEFT integer, TRIGHT integer, LEVEL integer, PARENTID integer, CORPID integer, STATUS integer,
	YIFUYANSE integer, YIFULEIXING integer);
insert into CP_YIFU (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (-1, '全部', 1, 1, 4, -1, -1, 999, 0);
insert into CP_YIFU (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (0, '衣服', 1, 2, 3, 0, -1, 999, 0);
create table CP_DSN (ID integer not null primary key, CODE varchar(50), NAME varchar(100),
	NODETYPE integer, TLEFT integer, TRIGHT integer, LEVEL integer, PARENTID integer, CORPID integer, STATUS integer,
	DB_SERVER varchar(100), DB_DBTYPE varchar(10), DB_DRIVER varchar(200), DB_URL varchar(200), DB_CONNTYPE varchar(50),
	DB_USER varchar(50), DB_PASS varchar(50));
insert into CP_DSN (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (-1, '全部', 1, 1, 6, -1, -1, 999, 0);
insert into CP_DSN (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (0, '数据源', 1, 2, 5, 0, -1, 999, 0);
insert into CP_DSN values (1, 'dev', '开发库', 0, 3, 4, 1, 0, 999, 0, 'localhost', '4', 'org.apache.derby.jdbc.EmbeddedDriver',
	'jdbc:derby:db/dev;create=true', 'jdbc', '', '');
create table CP_SERVERPARAM (ID integer not null primary key, CODE varchar(50), NAME varchar(100),
	NODETYPE integer, TLEFT integer, TRIGHT integer, LEVEL integer, PARENTID integer, CORPID integer, STATUS integer,
	ACCESSORYTYPE varchar(50), DISKOVERTIME varchar(20), GUESTOVERTIME varchar(20), BILLOVERTIME varchar(20),
	CHECKTIME varchar(20), PAGEROWCOUNT varchar(20), WEBDEBUG varchar(10), IGNOREERRSTACK varchar(10));
insert into CP_SERVERPARAM (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (-1, '全部', 1, 1, 6, -1, -1, 999, 0);
insert into CP_SERVERPARAM (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (0, '服务器参数', 1, 2, 5, 0, -1, 999, 0);
insert into CP_SERVERPARAM values (1, 'DEFAULT', '默认', 0, 3, 4, 1, 0, 999, 0, 'db', '60', '30', '30', '60', '20', 'false', 'false');
create table CP_SERVER (ID integer not null primary key, CODE varchar(50), NAME varchar(100),
	NODETYPE integer, TLEFT integer, TRIGHT integer, LEVEL integer, PARENTID integer, CORPID integer, STATUS integer,
	CLOUDLADDER varchar(200), CLOUDLADDERLPORT varchar(20), CLOUDDISTRIBUTE varchar(200), CLOUDRESOURCE varchar(200),
	CLOUDDOWNLOAD varchar(200));
insert into CP_SERVER (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (-1, '全部', 1, 1, 4, -1, -1, 999, 0);
insert into CP_SERVER (ID, NAME, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID, CORPID, STATUS) values (0, '服务器', 1, 2, 3, 0, -1, 999, 0);
-- rights on dictionary items: per role (USERID), a dictionary's granted items (ItemUtil, RightSetConfig)
create table SCM_DBRIGHTS (USERID integer not null, ITEMKEY varchar(100) not null, ITEMID integer not null,
	RIGHTSVALUE integer, primary key (USERID, ITEMKEY, ITEMID));
-- the bills and reports over the yifu dictionary
create table SCM_model_wuxushiboHead (BILLID integer not null primary key, BILLNO varchar(30), BILLDATE date);
create table SCM_model_wuxushibo3 (OID integer not null primary key, BILLID integer, YIFU integer, YIFUYANSE integer,
	YIFUSHULIANG integer);
create view V_MODEL_WUXUSHIBO3 as select d.*, h.BILLDATE from SCM_model_wuxushibo3 d join SCM_model_wuxushiboHead h on d.BILLID = h.BILLID;
create table SCM_modelBill_xushiboHead (BILLID integer not null primary key, BILLNO varchar(30), BILLDATE date);
create table SCM_modelBill_xushibo (OID integer not null primary key, BILLID integer, YIFU integer, YIFULEIXING integer,
	YIFUSHULIANG integer, YIFUZHILIANG decimal(16, 4), YIFUDANJIA decimal(16, 2));
-- END dictionaries
-- BEGIN web
-- web sessions: the client's DSN session ID and the time of its last request (dead-session clearing)
alter table S_LOGIN add column WSID varchar(200);
alter table S_LOGIN add column ACTIVETIME timestamp;
-- the roles of each operator, and each role's rights on metadata entries (the menu shows what the role may open;
-- a role without rows sees the whole menu)
create table GP_OPTROLE (OPTID integer not null, ROLEID integer not null, primary key (OPTID, ROLEID));
insert into GP_OPTROLE (OPTID, ROLEID) values (1, 1);
insert into GP_OPTROLE (OPTID, ROLEID) values (1, 2);
create table S_ROLERIGHTS (ROLEID integer not null, METAKEY varchar(100) not null, primary key (ROLEID, METAKEY));
insert into S_ROLERIGHTS (ROLEID, METAKEY) values (2, 'Test');
insert into S_ROLERIGHTS (ROLEID, METAKEY) values (2, 'TESTVIEW');
insert into S_ROLERIGHTS (ROLEID, METAKEY) values (2, 'yifu');
-- the put-away bill (WebLoadMetaTest's TEST_PUTAWAY)
create table SCM_PUTAWAYHEAD (BILLID integer not null primary key, BILLNO varchar(30), BILLDATE date, WHSID integer);
create table SCM_PUTAWAYDTL (OID integer not null primary key, BILLID integer, MATERIALID integer, LOCATION varchar(50),
	QTY decimal(16, 4));
-- END web
-- BEGIN search
-- Test bills that the search jobs index (TestIndex.test1: 11501, TestSearchSOASyn: 17108).
insert into SCM_TESTHEAD values ('T11501', 11501, '检索测试', 'c', 'f3', 1000);
insert into SCM_TESTHEAD values ('T17108', 17108, '同步检索', 'd', 'f4', 999);
insert into SCM_TESTDTL values (1710801, 17108, '检索明细');
-- END search
