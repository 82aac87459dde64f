package angtrim.com.fivestarslibrary;

/** STAND-IN for the five-stars rating dialog library, which no registry here serves. */
public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
