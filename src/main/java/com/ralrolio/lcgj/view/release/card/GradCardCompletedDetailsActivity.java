package com.ralrolio.lcgj.view.release.card;

/**
 * One of my released cards that is completed (status 5, 7, 9, 10).
 */
public class GradCardCompletedDetailsActivity extends GradCardSubmittedDetailActivity {
}
