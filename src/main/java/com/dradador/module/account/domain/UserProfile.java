/*
 * Learning profile of the current user, kept in one static slot that set() replaces and
 * getInstance() fills with a blank profile when it is empty. A static table maps level names to
 * badge drawables, and two helpers give the level's drawable and display name, each with a
 * fallback for a missing or unknown level.
 */
package com.dradador.module.account.domain;

import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;

import java.util.HashMap;
import java.util.Map;

public class UserProfile {

    /**
     * 当前用户对象
     */

    private static UserProfile instance;

    /**
     * Lazily creates a blank profile on first use, so callers never get null; after set(null), the
     * next call creates a fresh blank one.
     */
    public static UserProfile getInstance() {
        if (instance == null)
            instance = new UserProfile();
        return instance;
    }

    public static void set(UserProfile obj) {
        instance = obj;
    }

    public String CnName;

    public String ID;

    public String DepartmentName;

    public String DepartmentID;

    public String HeadPictureURL;

    public double StudyScore;

    public int ShareCount;

    public double UserPoint;

    public int YearElectiveCredit; // 选修

    public int YearObligatoryCredit; // 必修

    public int PersonalPlanCount; // 创建的学习计划数

    public int ShareKnowledgePoints;

    public int FavoriteKngCount;

    public float YearStudyScore; // 年学时

    public float MonthStudyScore; // 月学时

    public String UserClassLevelName; // 等级名称

    /**
     * Public and static, so it is shared by all profiles; the keys must match UserClassLevelName
     * exactly.
     */
    public static Map<String, Integer> map = new HashMap<String, Integer>();

    static {
        map.put("博士后", R.drawable.postdoctor);
        map.put("博士生", R.drawable.doctoral);
        map.put("大学生", R.drawable.collegestudent);
        map.put("高中生", R.drawable.seniorhigh);
        map.put("科学家", R.drawable.scientist);
        map.put("小学生", R.drawable.pupil);
        map.put("研究生", R.drawable.graduate);
        map.put("中学生", R.drawable.middlestudent);
    }

    /**
     * Starts from the pupil badge and keeps it when the level name is null or not in the table.
     */
    public int getUserClassLevelRes() {
        int result = R.drawable.pupil;
        if (map.containsKey(UserClassLevelName))
            result = map.get(UserClassLevelName);

        return result;
    }

    /**
     * Shares its name with the field; an empty or null level reads as "小学生", which maps to the
     * same pupil badge used as the fallback above.
     */
    public String UserClassLevelName() {
        return StringUtils.isEmpty(this.UserClassLevelName) ? "小学生" : this.UserClassLevelName;
    }

}
