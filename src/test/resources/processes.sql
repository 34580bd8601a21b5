-- 测试数据：活动、流程定义、用户
-- 活动：1-3 人工，10 顺序，11 条件，12 并发，13 侦听，14 循环
INSERT INTO WFM_ACTIVITY (ACT_ID, ACT_TYPE) VALUES (1, 1), (2, 1), (3, 1), (10, 10), (11, 11), (12, 12), (13, 13), (14, 14);

-- 流程：类型100的默认流程1与备用流程2，条件3，并发4，侦听5，循环6，调用外部服务7，动态8；
-- 单任务循环20，状态流程的并发21（丙组按@cost）、启动事件22与连线规则23
INSERT INTO WFM_PROCESS (PROC_ID, PROC_NAME, PROC_DESC, PROC_TYPE, PROC_STATE, OBJ_TYPE) VALUES
  (1, '请假', '填写-审核-归档', 100, 10, 1), (2, '请假(旧)', '备用', 100, 11, 1), (3, '条件', NULL, 300, 10, 1),
  (4, '并发', NULL, 400, 10, 1), (5, '侦听', NULL, 500, 10, 1), (6, '循环', NULL, 600, 10, 1),
  (7, '外部服务', NULL, 700, 10, 1), (8, '动态', NULL, 800, 10, 1), (20, '单任务循环', NULL, 2000, 10, 1),
  (21, '状态并发', NULL, 2100, 10, 1), (22, '状态事件', NULL, 2200, 10, 1), (23, '状态规则', NULL, 2300, 10, 1);

INSERT INTO WFM_PROCACT (PROCACT_ID, PROC_ID, PROC_VER, ACT_ID, PARENT_ID, PROCACT_NAME, ACT_PARAM) VALUES
  (101, 1, 1, 1, 0, '填写', '<onfinished>set(@count=@count+1)</onfinished>'), (102, 1, 1, 2, 0, '审核', '<onpushback>set(@count=@count+1)</onpushback>'), (103, 1, 1, 3, 0, '归档', NULL),
  (201, 2, 1, 1, 0, '填写', NULL),
  (301, 3, 1, 1, 0, '填写', NULL), (302, 3, 1, 11, 0, '判断', '<condition>@days>3</condition>'),
  (303, 3, 1, 2, 302, '长假审核', NULL), (304, 3, 1, 3, 302, '短假审核', NULL), (305, 3, 1, 1, 0, '结束', NULL),
  (401, 4, 1, 1, 0, '填写', NULL), (402, 4, 1, 12, 0, '会签', NULL), (403, 4, 1, 2, 402, '会签甲', NULL),
  (404, 4, 1, 3, 402, '会签乙', NULL), (405, 4, 1, 1, 0, '结束', NULL), (406, 4, 1, 1, 402, '会签丙', '<condition>@cost>5000</condition>'),
  (501, 5, 1, 13, 0, '侦听', NULL), (502, 5, 1, 2, 501, '侦听甲', NULL), (503, 5, 1, 3, 501, '侦听乙', NULL), (504, 5, 1, 1, 0, '结束', NULL),
  (601, 6, 1, 14, 0, '循环', '<condition>@count<2</condition>'), (602, 6, 1, 10, 601, '循环体', NULL),
  (603, 6, 1, 1, 602, '办理', '<onfinished>set(@count=@count+1)</onfinished>'), (604, 6, 1, 2, 602, '复核', NULL), (605, 6, 1, 3, 0, '结束', NULL),
  (701, 7, 1, 1, 0, '调用', '<onfinished>request(@url,@answer);callservice(@wsurl,echo,@reply)</onfinished>'), (702, 7, 1, 2, 0, '结束', NULL),
  (801, 8, 1, 1, 0, '发起', NULL), (802, 8, 1, 2, 0, '分支甲', NULL), (803, 8, 1, 3, 0, '分支乙', NULL), (804, 8, 1, 1, 0, '汇合', NULL),
  (2001, 20, 1, 14, 0, '循环', '<condition>@count<2</condition>'), (2002, 20, 1, 1, 2001, '办理', '<onfinished>set(@count=@count+1)</onfinished>'),
  (2003, 20, 1, 2, 0, '结束', NULL),
  (2101, 21, 1, 1, 0, '申请', NULL), (2102, 21, 1, 12, 0, '会签', NULL), (2103, 21, 1, 10, 2102, '甲组', NULL), (2104, 21, 1, 2, 2103, '会签甲', NULL),
  (2105, 21, 1, 10, 2102, '乙组', NULL), (2106, 21, 1, 3, 2105, '会签乙', NULL), (2107, 21, 1, 1, 0, '归档', NULL),
  (2108, 21, 1, 10, 2102, '丙组', NULL), (2109, 21, 1, 1, 2108, '会签丙', NULL),
  (2201, 22, 1, 1, 0, '填写', NULL), (2202, 22, 1, 2, 0, '审核', '<onstart>set(@opened=@opened+1)</onstart>'),
  (2301, 23, 1, 1, 0, '填写', NULL), (2302, 23, 1, 2, 0, '长假审核', NULL), (2303, 23, 1, 3, 0, '短假审核', NULL);

INSERT INTO WFM_TRANSITION (PROCACT_ID, NEXTACT_ID) VALUES
  (101, 102), (102, 103), (301, 302), (302, 305), (401, 402), (402, 405), (501, 504), (603, 604), (601, 605), (701, 702),
  (801, 802), (801, 803), (802, 804), (803, 804), (2001, 2003),
  (2101, 2102), (2102, 2103), (2102, 2105), (2103, 2104), (2105, 2106), (2104, 2107), (2106, 2107), (2201, 2202), (2102, 2108), (2109, 2107);
-- 连线规则：先列没有规则的连线，规则成立时仍走有规则的
INSERT INTO WFM_TRANSITION (PROCACT_ID, NEXTACT_ID, TRANS_RULE) VALUES (2108, 2109, '@cost>5000'), (2301, 2303, NULL), (2301, 2302, '@days>3');

INSERT INTO WFM_PROCVAR (PROC_ID, VAR_ID, VAR_NAME, VAR_VALUE, VAR_TYPE) VALUES
  (1, 1, '@count', '0', 2), (3, 2, '@days', '5', 2), (6, 1, '@count', '0', 2),
  (7, 3, '@url', '', 1), (7, 4, '@wsurl', '', 1), (7, 5, '@answer', '', 1), (7, 6, '@reply', '', 1),
  (4, 7, '@cost', '3000', 2), (20, 1, '@count', '0', 2), (22, 8, '@opened', '0', 2),
  (21, 7, '@cost', '3000', 2), (23, 2, '@days', '5', 2);
INSERT INTO WFM_VARIABLE (VAR_NAME, VAR_VALUE, VAR_TYPE) VALUES ('@count', '0', 2), ('@days', '5', 2);

-- 分配规则：填写按分组1，审核按角色1，归档按权限1且与发起人同组
INSERT INTO WFM_ASSIGNRULE (PROCACT_ID, ASSIGN_TYPE, ASSIGN_OBJID, ASSIGN_PARAM) VALUES
  (101, 2, '1', NULL), (102, 3, '1', NULL), (103, 4, '1', '<samegroup>1</samegroup>');

-- 用户：alice、bob在分组1，bob、carol在分组2；角色1 bob、carol，角色2 alice，角色3 dave
INSERT INTO UUM_USER (ID, LOGIN_NAME, USER_NAME) VALUES (1, 'alice', 'Alice'), (2, 'bob', 'Bob'), (3, 'carol', 'Carol'), (4, 'dave', 'Dave');
INSERT INTO UUM_USERGROUP (ID, NAME) VALUES (1, '申请组'), (2, '审核组');
INSERT INTO UUM_USERTOGROUP (USER_ID, GROUP_ID) VALUES (1, 1), (2, 1), (2, 2), (3, 2);
INSERT INTO UUM_ROLE (ID, NAME) VALUES (1, '审核员'), (2, '管理员'), (3, '统计员');
INSERT INTO UUM_USERTOROLE (USER_ID, ROLE_ID) VALUES (2, 1), (3, 1), (1, 2), (4, 3);
-- 权限：1 流程及其子权限2 审批；3 报表与之无关
INSERT INTO UUM_FUNCTION (ID, NAME, PARENT_ID, STATE) VALUES (1, '流程', 0, 0), (2, '审批', 1, 0), (3, '报表', 0, 0);
INSERT INTO UUM_ROLEAUTHORITY (ROLE_ID, FUNCTION_ID) VALUES (1, 2), (2, 1), (3, 3);
