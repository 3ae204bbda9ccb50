package com.talteto.findmyworker

import com.talteto.findmyworker.data.model.JobPost

/** माझे jobs — नवीन posts प्रथम. */
private class MyJobsByCreatedAtDescending : Comparator<JobPost> {
    /**
     * Arguments are swapped, so a larger createdAt sorts first; equal timestamps compare 0.
     */
    override fun compare(a: JobPost, b: JobPost) = b.createdAt.compareTo(a.createdAt)
}
