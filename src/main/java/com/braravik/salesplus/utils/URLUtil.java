/*
 * Builds the absolute endpoint addresses the app calls on its server, with one static method per
 * remote action. Every method joins a base address to a fixed relative path. Most methods use the
 * main server root from getBaseUrl, while upload and modifyIcon use the separate upload root from
 * getBaseUploadUrl. The class holds no state: each call reads the StaticValues constant again and
 * builds a new string, so calls can come in any order. Relative paths are grouped by server
 * module, such as user, report, usertask, approval, train, schedule, expshare and customer. All of
 * them sit under the xsb prefix except the two upload paths, which sit under up.
 */
package com.braravik.salesplus.utils;

public class URLUtil {
    /**
     * Every method except upload and modifyIcon reads the main server root through here. Pointing
     * the app at another server means changing StaticValues.SERVER_PATH, not the individual paths.
     */
    public static String getBaseUrl() {
        return StaticValues.SERVER_PATH;
    }

    /**
     * This root for file transfers is kept apart from SERVER_PATH, which lets uploads go to a
     * different host than the other calls. Only upload and modifyIcon read it.
     */
    public static String getBaseUploadUrl() {
        return StaticValues.SERVER_PATH_IMG;
    }

    // 获取手机验证码
    public static String phoneCode() {
        // No relative path here begins with a slash, so the base value must end with one. A base
        // without it would run the two together, giving something like
        // ...serverxsb/phoneCode/send.action.
        return getBaseUrl() + "xsb/phoneCode/send.action";
    }

    // 注册
    public static String register() {
        return getBaseUrl() + "xsb/user/register.action";
    }

    // 校验账号是否重复
    public static String checkuser() {
        return getBaseUrl() + "xsb/user/checkuser.action";
    }

    // 登录
    public static String login() {
        // Login, register, bind, the password changes and logout all share the xsb/user module and
        // differ only in the final action segment.
        return getBaseUrl() + "xsb/user/login.action";
    }

    // 检查是否过期
    public static String checkoverdue() {
        return getBaseUrl() + "xsb/user/checkoverdue.action";
    }

    // 绑定手机
    public static String bind() {
        return getBaseUrl() + "xsb/user/bind.action";
    }

    // 找回密码
    public static String findPwd() {
        // findPwd and retriveurl both relate to password recovery but point at different paths,
        // retrive-pwd.action and retrive-url.action, so choose between them by path.
        return getBaseUrl() + "xsb/user/retrive-pwd.action";
    }

    // 修改密码
    public static String modifyPwd() {
        return getBaseUrl() + "xsb/user/update-pwd.action";
    }

    // 查询发送的签到日志
    public static String sendSign() {
        // Sent and received sign-in logs use two separate actions, find-sign-my and find-sign-rec,
        // in the xsb/sign module.
        return getBaseUrl() + "xsb/sign/find-sign-my.action";
    }

    // 查询收到的签到日志
    public static String receivedSign() {
        return getBaseUrl() + "xsb/sign/find-sign-rec.action";
    }

    // 查看签到详情
    public static String DetailSign() {
        return getBaseUrl() + "xsb/sign/look-sign.action";
    }

    // 新建日志
    public static String newSign() {
        return getBaseUrl() + "xsb/sign/add-sign.action";
    }

    //资讯类型
    public static String infotype() {
        return getBaseUrl() + "xsb/information/infotype.action";
    }

    //资讯详细类容
    public static String information() {
        return getBaseUrl() + "xsb/information/information.action";
    }

    //根据类型ID查询信息
    public static String findinfo() {
        return getBaseUrl() + "xsb/information/findinfo.action";
    }

    //查询资讯附件
    public static String queryinfofile() {
        return getBaseUrl() + "xsb/information/queryinfofile.action";
    }

    //根据资讯ID查询资讯评论
    public static String queryinfocomment() {
        return getBaseUrl() + "xsb/information/queryinfocomment.action";
    }

    // 查询汇报列表
    public static String reportList() {
        return getBaseUrl() + "xsb/report/find.action";
    }

    // 创建汇报
    public static String addList() {
        // This returns exactly the same address as xiuGaiList: both resolve to
        // xsb/report/add.action. The string is written twice, so editing one path leaves the other
        // unchanged.
        return getBaseUrl() + "xsb/report/add.action";
    }

    // 查看汇报详情
    public static String reportDetail() {
        return getBaseUrl() + "xsb/report/look.action";
    }

    // 修改新建汇报
    public static String xiuGaiList() {
        // Shares xsb/report/add.action with addList; the literal is duplicated rather than
        // obtained by calling addList.
        return getBaseUrl() + "xsb/report/add.action";
    }

    // 汇报评论
    public static String addComment() {
        return getBaseUrl() + "xsb/report/add-comment.action";
    }

    // 查询汇报评论
    public static String commentList() {
        return getBaseUrl() + "xsb/report/find-comment.action";
    }

    // 拉取职位列表
    public static String getCantacts() {
        // The path targets find-job in the contacts module. The user list is the separate
        // find-user path returned by getAllUser.
        return getBaseUrl() + "xsb/contacts/find-job.action";
    }

    // 资讯评论
    public static String addinfocomment() {
        return getBaseUrl() + "xsb/information/addinfocomment.action";
    }

    // 工作计划列表
    public static String tasklist() {
        return getBaseUrl() + "xsb/usertask/find.action";
    }

    // 创建计划
    public static String addtask() {
        return getBaseUrl() + "xsb/usertask/add.action";
    }

    // 上传文件
    public static String upload() {
        // Built on getBaseUploadUrl, so the result is SERVER_PATH_IMG followed by
        // up/common/newUpload.action.
        return getBaseUploadUrl() + "up/common/newUpload.action";
    }

    // 修改头像
    public static String modifyIcon() {
        // Same up/common module and upload root as upload, differing only in the final segment,
        // upload.action instead of newUpload.action.
        return getBaseUploadUrl() + "up/common/upload.action";
    }

    // 查询所有
    public static String getAllUser() {
        return getBaseUrl() + "xsb/contacts/find-user.action";
    }

    // 查看工作计划详情
    public static String taskdetail() {
        return getBaseUrl() + "xsb/usertask/look.action";
    }

    // 任务评论
    public static String taskaddcomment() {
        return getBaseUrl() + "xsb/usertask/add-comment.action";
    }

    // 任务强制终止
    public static String taskStopWeek() {
        return getBaseUrl() + "xsb/usertask/stop.action";
    }

    // 查看任务的评论
    public static String taskcommentlist() {
        return getBaseUrl() + "xsb/usertask/find-comment.action";
    }

    // 任务完成
    public static String taskadd() {
        // The path ends in complete.action. Task creation is the add.action path returned by
        // addtask.
        return getBaseUrl() + "xsb/usertask/complete.action";
    }

    //查找所有可发送的审批类型
    public static String sendApproveTypeList() {
        // The approval methods from here through chaosong all share the xsb/approval prefix and
        // differ only in the action name.
        return getBaseUrl() + "xsb/approval/find-type.action";
    }

    //查看审批列表
    public static String sendApproveList() {
        return getBaseUrl() + "xsb/approval/find.action";
    }

    //发送审批
    public static String sendApprove() {
        return getBaseUrl() + "xsb/approval/add.action";
    }

    // 查看审批详情
    public static String approveDetail() {
        return getBaseUrl() + "xsb/approval/look.action";
    }

    // 审批操作
    public static String approve() {
        return getBaseUrl() + "xsb/approval/approve.action";
    }

    // 抄送
    public static String chaosong() {
        return getBaseUrl() + "xsb/approval/cc.action";
    }

    // 视频类型
    public static String vedioType() {
        // The video methods use the xsb/train module. vedioTopic, vedioDetail, vedioChapter and
        // vedioAndOther map to videotopiclist, lookvideotopic, lookvideolist and lookvideo.
        return getBaseUrl() + "xsb/train/videotypelist.action";

    }

    // 视频专题
    public static String vedioTopic() {
        return getBaseUrl() + "xsb/train/videotopiclist.action";
    }

    // 视频专题详细信息
    public static String vedioDetail() {
        return getBaseUrl() + "xsb/train/lookvideotopic.action";
    }

    // 视频专题章节
    public static String vedioChapter() {
        return getBaseUrl() + "xsb/train/lookvideolist.action";
    }

    // 查看视频
    public static String vedioAndOther() {
        return getBaseUrl() + "xsb/train/lookvideo.action";
    }

    // 搜索视频
    public static String vedioSearch() {
        return getBaseUrl() + "xsb/train/videolist.action";
    }

    // 查询日程
    public static String scheduleList() {
        // The schedule methods through getCanYu sit under xsb/schedule. Their action names are run
        // together without hyphens, unlike the hyphenated ones in the user, report and usertask
        // modules.
        return getBaseUrl() + "xsb/schedule/infolist.action";
    }

    // 创建日程
    public static String scheduleDayPlay() {
        return getBaseUrl() + "xsb/schedule/addschedule.action";

    }

    // 日程详情
    public static String scheduleDetail() {
        return getBaseUrl() + "xsb/schedule/findschedule.action";
    }

    // 日程评论
    public static String scheduleComment() {
        return getBaseUrl() + "xsb/schedule/addschedcomment.action";

    }

    // 点评查阅
    public static String scheduleLook() {
        return getBaseUrl() + "xsb/schedule/queryschedcomment.action";

    }

    // 日程修改
    public static String scheduleXiuGai() {
        return getBaseUrl() + "xsb/schedule/updateschedule.action";
    }

    // 参与人
    public static String getCanYu() {
        return getBaseUrl() + "xsb/schedule/queryeverybody.action";
    }

    // 经验分享列表
    public static String expsharelist() {
        return getBaseUrl() + "xsb/expshare/expsharelist.action";
    }

    // 创建经验分享
    public static String addexpshare() {
        return getBaseUrl() + "xsb/expshare/addexpshare.action";
    }

    // 查询所有标签
    public static String querylabel() {
        return getBaseUrl() + "xsb/expshare/querylabel.action";
    }

    // 点赞
    public static String addcountzan() {
        return getBaseUrl() + "xsb/expshare/addcountzan.action";
    }

    // 评论经验分享
    public static String addcomment() {
        // This addcomment targets xsb/expshare, while addComment above targets xsb/report. The two
        // method names differ only in the case of one letter, so pick carefully.
        return getBaseUrl() + "xsb/expshare/addcomment.action";
    }

    // 查询经验分享评论
    public static String queryexpsharecomment() {
        return getBaseUrl() + "xsb/expshare/queryexpsharecomment.action";
    }

    // 根据经验分享ID查询经验分享
    public static String findexpshare() {
        return getBaseUrl() + "xsb/expshare/findexpshare.action";
    }

    //查询客户信息
    public static String myClient() {
        // Every customer method from here through updatecustomerproperty uses the xsb/customer
        // prefix. myClient and lookcustomer hit querycustomer and lookcustomer respectively.
        return getBaseUrl() + "xsb/customer/querycustomer.action";
    }

    //查询下属公司
    public static String querysubordinates() {
        return getBaseUrl() + "xsb/customer/querysubordinates.action";
    }

    //添加客户信息
    public static String addClient() {
        return getBaseUrl() + "xsb/customer/addcustomer.action";
    }

    //修改客户信息
    public static String updatecustomer() {
        return getBaseUrl() + "xsb/customer/updatecustomer.action";
    }

    //查询客户销售计划
    public static String querysalesplan() {
        return getBaseUrl() + "xsb/customer/querysalesplan.action";
    }

    //添加销售计划
    public static String addsalesplan() {
        return getBaseUrl() + "xsb/customer/addsalesplan.action";
    }

    //查询客户销售进展
    public static String querysalesprogress() {
        return getBaseUrl() + "xsb/customer/querysalesprogress.action";
    }

    //添加销售进展
    public static String addsalesprogress() {
        return getBaseUrl() + "xsb/customer/addsalesprogress.action";
    }

    //添加计划评论
    public static String addsplancomment() {
        return getBaseUrl() + "xsb/customer/addsplancomment.action";
    }

    //查询销售计划评论
    public static String querycomment() {
        return getBaseUrl() + "xsb/customer/querycomment.action";
    }

    //查询销售计划信息
    public static String looksplanInfo() {
        return getBaseUrl() + "xsb/customer/looksplanInfo.action";
    }

    //查询销售进展信息
    public static String looksprogressInfo() {
        return getBaseUrl() + "xsb/customer/looksprogressInfo.action";
    }

    //查询客户信息
    public static String lookcustomer() {
        return getBaseUrl() + "xsb/customer/lookcustomer.action";
    }

    //客户关联联系人
    public static String querycontactorlist() {
        return getBaseUrl() + "xsb/customer/querycontactorlist.action";
    }

    //添加联系人
    public static String addcontactperson() {
        return getBaseUrl() + "xsb/customer/addcontactperson.action";
    }

    //修改联系人
    public static String updatecontactperson() {
        return getBaseUrl() + "xsb/customer/updatecontactperson.action";
    }

    //查询联系人信息
    public static String lookcontactperson() {
        return getBaseUrl() + "xsb/customer/lookcontactperson.action";
    }

    //查询销售数据（我的销售数据）
    public static String lookymyteamcount() {
        // The path segment is sent exactly as written, so the spelling lookymyteamcount must match
        // the server's action name character for character.
        return getBaseUrl() + "xsb/customer/lookymyteamcount.action";
    }

    //查询销售数据（我下属）
    public static String lookusercount() {
        return getBaseUrl() + "xsb/customer/lookusercount.action";
    }

    //查询销售公司属性
    public static String customerproperty() {
        return getBaseUrl() + "xsb/customer/customerproperty.action";
    }

    //修改公司属性
    public static String updatecustomerproperty() {
        return getBaseUrl() + "xsb/customer/updatecustomerproperty.action";
    }

    // 查看成员详情
    public static String userDetail() {
        return getBaseUrl() + "xsb/user/look.action";
    }

    // 修改个人信息
    public static String myInfo() {
        return getBaseUrl() + "xsb/user/update.action";
    }

    // 邀请同事
    public static String inviteWorkmate() {
        return getBaseUrl() + "xsb/user/invite-user.action";
    }

    // 找回密码
    public static String retriveurl() {
        return getBaseUrl() + "xsb/user/retrive-url.action";
    }

    // 意见反馈
    public static String suggest() {
        return getBaseUrl() + "xsb/idea/create.action";
    }

    // 文件查询
    public static String filelist() {
        return getBaseUrl() + "xsb/common/filelist.action";
    }

    // 待办接口
    public static String todo() {
        return getBaseUrl() + "xsb/messager/todo.action";
    }

    // 小红点接口
    public static String msgnum() {
        return getBaseUrl() + "xsb/messager/msgnum.action";
    }

    // 获取静态化页面
    public static String staticPage() {
        return getBaseUrl() + "xsb/staticPage/get.action";
    }

    // 版本更新接口
    public static String updateVersion() {
        // This URL already carries the query string itype=2. A caller adding more parameters must
        // join them with & rather than a second ?, for example result + "&x=1".
        return getBaseUrl() + "xsb/version/findByItype.action?itype=2";
    }

    //公告列表接口
    public static String listnotice() {
        return getBaseUrl() + "xsb/notice/list-notice.action";
    }

    //根据ID查询公告详情接口
    public static String looknotice() {
        return getBaseUrl() + "xsb/notice/look-notice.action";
    }

    //退出
    public static String logout() {
        // Like every other entry, this is a plain concatenation. A new endpoint needs only another
        // method of the same shape, since nothing else in this class lists the paths.
        return getBaseUrl() + "xsb/user/logout.action";
    }
}
