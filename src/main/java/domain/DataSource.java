/*
 * Supplies, for an integer assessment index, its name, weight, maximum grade and per-CLO value.
 */
package domain;

public interface DataSource {

    public String getAssessmentName(int assessment);
    public double getAssessmentWeight(int assessment);
    public double getAssessmentMaxGrade(int assessment);

    public double getAssessmentCLO(int assessment, int clo);

}
