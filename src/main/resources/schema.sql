-- The framework's tables and seed rows, run once on an empty database (DBUtil).
create table GP_OPERATOR (ID integer not null primary key, CODE varchar(50), NAME varchar(100),
	PASSWORD varchar(100), CREATETIME date, ROLEID integer, CORPID integer, STATUS integer);
-- Administrator: ID 1, empty password (stored as GO9.encryptPWD gives it)
insert into GP_OPERATOR (ID, CODE, NAME, PASSWORD, ROLEID, CORPID, STATUS)
	values (1, 'Administrator', '系统管理员', 'e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855', 1, 999, 1);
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
