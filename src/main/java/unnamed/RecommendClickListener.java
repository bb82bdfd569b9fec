package unnamed;

import com.brinedor.recommendapp.RecommendAppInfo;
import com.brinedor.recommendapp.RecommendFuncInfo;

/** Told which row of the home recommend list was tapped. */
public interface RecommendClickListener {
    void onFuncClicked(RecommendFuncInfo info);

    void onAppClicked(RecommendAppInfo info);
}
