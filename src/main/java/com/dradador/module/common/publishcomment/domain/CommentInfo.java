/*
 * Plain public-field holder for one comment: its text, time, commenter photo URL, commenter name
 * and score.
 */
package com.dradador.module.common.publishcomment.domain;

public class CommentInfo {
    //评论内容
    public String Content;
    //评论时间
    public String CommentTime;
    //评论用户头像
    public String UserPhotoUrl;
    //评论用户名称
    public String UserCName;
    //评论分数
    public int CommentScore;
    

}
