/*
 * Read-only holder of a coach's details as Gson fills them: name, price, position, score, trainee
 * count and three picture fields, all kept as strings.
 */
package com.prinerix.studycar.bean;

/**
 * 教练详情（Gson 解析，字段名即 json 的 key）
 */
public class CoachDetailBean {
    private String name;
    private String price;
    private String position;
    private String score;
    /**
     * Kept as a string like the other numbers, so callers must parse it before computing with it.
     */
    private String traineeNum;
    private String headpic;
    private String carpic;
    private String coachpic;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPosition() {
        return position;
    }

    public String getScore() {
        return score;
    }

    public String getTraineeNum() {
        return traineeNum;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getCarpic() {
        return carpic;
    }

    public String getCoachpic() {
        return coachpic;
    }
}
