/*
 * Shows a divider-free list of fixed title/content pairs and reports the pair of whichever row is
 * tapped. Each constructor calls initView, which installs a TextGroupAdapter. That adapter takes
 * its rows once from getTextGroupItems, and each row is drawn as a TWiwTextGroupCellView. Every
 * cell gets a click handler when it is created. On a click, the handler reads both strings back
 * from the cell and passes them to the TextGroupListener held in the outer view. The handler
 * checks for the listener only at click time, so the listener can be set at any point after
 * construction.
 */
package com.brinedor.wiw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class TWiwTextGroupListView extends ListView{

    Context mContext;
    private TextGroupListener lisener;
    
    /**
     * Receives the title (big text) and content (small text) of the tapped row, as read from the
     * cell on screen.
     */
    public interface TextGroupListener{
        public void onTextGroupSelected(String bigString,String smallString);
    }
    
    /**
     * A null listener is allowed; taps are then silently ignored.
     */
    public void setTWiwTextGroupListLisener(TextGroupListener lisener){
        this.lisener = lisener;
    }
    
    public TWiwTextGroupListView(Context context) {
        super(context);
        initView(context);
    }

    public TWiwTextGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TWiwTextGroupListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        
        mContext = context;
        
        // The adapter is created during construction, so the list has its rows before any outside
        // code can reach this view.
        TextGroupAdapter adapter = new TextGroupAdapter();
        
        // A null divider removes the line between rows; the cells' own backgrounds separate them.
        this.setDivider(null);
        this.setAdapter(adapter);
    }
    

    
    /**
     * The default empty strings are always overwritten by the constructor, so passing null leaves
     * the field null. A cell given null then keeps the text it showed before, because setData
     * skips null input.
     */
    public class TextGroupItem{
        

        public String title = "";
        public String content = "";

        public TextGroupItem(String string1,String string2){
            this.title = string1;
            this.content = string2;
        }
    }
    
    /**
     * An inner class, so it reads the outer view's mContext for new cells and its lisener field
     * when a cell is clicked.
     */
    class TextGroupAdapter extends BaseAdapter{
        List<TextGroupItem> items;
        /**
         * The items are fetched once, so the list built here is the one the adapter shows for its
         * whole life.
         */
        private TextGroupAdapter(){
            items = getTextGroupItems();
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public Object getItem(int position) {
            // An out-of-range position returns null instead of throwing.
            if (position >= 0 && position < items.size()) {
                
                return items.get(position);
            }
            return  null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if (position >= 0 && position < items.size()) {
                // A new cell is built only when the ListView has no recycled view to offer. Its
                // click handler is attached once and stays with the cell through every reuse.
                if (convertView == null) {
                    convertView = new TWiwTextGroupCellView(mContext);
                    convertView.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The strings are read from the cell itself rather than from a stored
                            // position, so a recycled cell reports the row it is currently
                            // showing.
                            if (v instanceof  TWiwTextGroupCellView) {
                                String bigString = ((TWiwTextGroupCellView) v).getBigString();
                                String smallString = ((TWiwTextGroupCellView) v).getSmallString();
                                
                                if (lisener != null) {
                                    lisener.onTextGroupSelected(bigString, smallString);
                                }
                            }
                            
                        }
                    });
                }
                // The cell is rebound on every call, new or recycled, so the text left from its
                // previous row is replaced.
                TextGroupItem item = items.get(position);
                ((TWiwTextGroupCellView)convertView).setData(item.title,item.content);
                
                return  convertView;
            }else{
               return null;
            }
        }
    }
    
    
    /**
     * Returns a new list on each call, holding 39 title/content pairs; their order here is the
     * order of the rows on screen.
     */
    public  List<TextGroupItem> getTextGroupItems(){
        List<TextGroupItem> items = new ArrayList<TextGroupItem>();
        
        
        items.add(new TextGroupItem("\u8fd9\u662f\u6211",          "\u8bf7\u70b9\u8d5e\u6216\u8005\u8bc4\u8bba\u4f60\u597d\u7f8e")); 
        items.add(new TextGroupItem("\u751f\u6d3b",          "\u4e0d\u53ea\u6709\u773c\u524d\u7684\u82df\u4e14\uff0c\u8fd8\u6709\u8bd7\u548c\u8fdc\u65b9"));
        items.add(new TextGroupItem("\u590f\u5929",          "\u897f\u74dc\uff0c\u9633\u5149\uff0c\u4eba\u5b57\u62d6\uff0c\u8fd8\u6709\u4e0d\u8d77\u5e8a\u7684\u5468\u672b"));
        items.add(new TextGroupItem("\u6652\u56fe",          "\u6b64\u5904\u5e94\u8be5\u6709\u81ea\u62cd"));
        items.add(new TextGroupItem("\u51cf\u80a5",          "\u5403\u9971\u4e86\uff0c\u624d\u6709\u529b\u6c14\u51cf\u80a5"));
        items.add(new TextGroupItem("\u5b85",          "\u81f4\u764c\uff0c\u5b85"));         
        items.add(new TextGroupItem("\u95fa\u871c",          "\u4f60\u662f\u6211\u590d\u5236\u7c98\u8d34\u7684\u53e6\u4e00\u4e2a\u81ea\u5df1"));
        items.add(new TextGroupItem("\u54e5\u4eec\u513f",          "\u597d\u57fa\u53cb\uff0c\u4e00\u88ab\u5b50")); 
        items.add(new TextGroupItem("\u6bd5\u4e1a",        "\u603b\u5728\u518d\u89c1\u65f6\u60f3\u5ff5\uff0c\u603b\u5728\u7ed3\u675f\u65f6\u7559\u604b"));
        items.add(new TextGroupItem("\u518d\u89c1",          "\u6211\u6015\u6211\u6ca1\u6709\u673a\u4f1a\uff0c\u8ddf\u4f60\u8bf4\u4e00\u58f0\u518d\u89c1"));
        items.add(new TextGroupItem("\u65c5\u884c",    "\u4e16\u754c\u8fd9\u4e48\u5927\uff0c\u53ea\u8981\u8fc8\u51fa\u811a\u6b65\uff0c\u5c31\u89e6\u624b\u53ef\u53ca")); 
        items.add(new TextGroupItem("\u542c\u6b4c",          "\u64ad\u653e\u5668\u91cc\u7684\u4eba\uff0c\u6b63\u5728\u7ed9\u6211\u8bb2\u6545\u4e8b")); 
        items.add(new TextGroupItem("\u5410\u69fd",          "\u4e16\u754c\u56e0\u4e3a\u90a3\u4e9b\u770b\u4e0d\u987a\u773c\uff0c\u624d\u66f4\u6709\u8da3"));
        items.add(new TextGroupItem("\u62d6\u5ef6\u75c7",          "Deadline\u624d\u662f\u7b2c\u4e00\u751f\u4ea7\u529b"));
        items.add(new TextGroupItem("\u884c\u52a8\u529b",        "\u4e0b\u4e00\u79d2\u505a\u4e0d\u5230\uff0c\u5c31\u6c38\u8fdc\u505a\u4e0d\u5230"));
        items.add(new TextGroupItem("\u65f6\u5149",          "\u6211\u60f3\u627e\u5230\u5b83\uff0c\u7d27\u7d27\u6293\u4f4f\u5b83")); 
        items.add(new TextGroupItem("\u71ac\u591c",          "\u5b89\u9759\u4e0e\u6e05\u9192\uff0c\u9ed1\u6697\u548c\u5149\u660e"));
        items.add(new TextGroupItem("\u966a\u4f34",          "\u662f\u6700\u957f\u60c5\u7684\u544a\u767d"));
        items.add(new TextGroupItem("\u81ea\u7531",          "\u65e0\u6240\u4e0d\u80fd\u4e4b\u540e\uff0c\u624d\u62e5\u6709\u7279\u7acb\u72ec\u884c\u7684\u81ea\u7531"));
        items.add(new TextGroupItem("\u5904\u5973\u5ea7",          "\u56db\u5927\u5929\u738b\u2014\u2014\u5927\u849c\uff0c\u4e94\u4ec1\uff0c\u9999\u83dc\uff0c\u548c\u4f60"));
        items.add(new TextGroupItem("\u6469\u7faf\u5ea7",          "\u770b\u4e2a\u7247\u5934\uff0c\u5185\u5fc3\u620f\u5c31\u80fd\u6709\u5168\u96c6\u8fd8\u73e0\u683c\u683c"));
        items.add(new TextGroupItem("\u53cc\u9c7c\u5ea7",          "\u7231\u5e7b\u60f3\uff0c\u6211\u662f\u53cc\u9c7c\uff0c\u4e5f\u662f\u4e0b\u4e2a\u743c\u7476\u963f\u59e8"));
        items.add(new TextGroupItem("\u91d1\u725b\u5ea7",          "\u4eca\u5929\u7684\u6211\u4f60\u7231\u7406\u4e0d\u7406\uff0c\u660e\u5929\u7684\u6211\u4e5f\u4e0d\u7406\u4f60"));
        items.add(new TextGroupItem("\u53cc\u5b50\u5ea7",          "\u4f60\u6c38\u8fdc\u4e0d\u77e5\u9053\u4e0b\u4e00\u4e2a\u5979\u662f\u4ec0\u4e48\u6ecb\u5473"));
        items.add(new TextGroupItem("\u72ee\u5b50\u5ea7",          "\u597d\u7684\u5927\u738b \u662f\u7684\u5927\u738b \u7ed9\u8dea\u4e86\u5927\u738b"));
        items.add(new TextGroupItem("\u5c04\u624b\u5ea7",          "\u65b0\u9c9c\u611f\uff0c\u5c31\u662f\u5c04\u624b\u7684\u751f\u547d"));
        items.add(new TextGroupItem("\u5929\u79e4\u5ea7",          "\u9009A or \u9009B\uff0c\u8fd9\u662f\u4e2a\u95ee\u9898"));
        items.add(new TextGroupItem("\u767d\u7f8a\u5ea7",          "\u4e0d\u4f1a\u884c\u52a8\uff0c\u53ea\u4f1a\u62bd\u52a8"));
        items.add(new TextGroupItem("\u6c34\u74f6\u5ea7",          "\u6781\u5ea6\u81ea\u604b\u548c\u6781\u5ea6\u81ea\u5351\u7684\u5b8c\u7f8e\u7ed3\u5408"));
        items.add(new TextGroupItem("\u5929\u874e\u5ea7",          "\u4f60\u80fd\u770b\u5230\u7684\u6211\uff0c\u53ea\u662f\u6211\u60f3\u8ba9\u4f60\u770b\u5230\u7684\u6211"));
        items.add(new TextGroupItem("\u5de8\u87f9\u5ea7",          "\u5ff5\u65e7\u3002\u65e7\u7684\u4e1c\u897f\uff0c\u7528\u8d77\u6765\u6bd4\u8f83\u4e60\u60ef"));
        items.add(new TextGroupItem("\u575a\u5f3a",          "\u53ea\u8981\u6ca1\u6b7b \u5c31\u80fd\u7b11\u5f97\u7316\u72c2"));
        items.add(new TextGroupItem("\u601d\u5ff5",          "\u601d\u5ff5\u4e0d\u91cd \u50cf\u4e00\u6574\u4e2a\u79cb\u5929\u7684\u843d\u53f6"));
        items.add(new TextGroupItem("\u62e5\u62b1",          "\u662f\u4e16\u754c\u4e0a\u6700\u7f8e\u4e3d\u7684\u8bed\u8a00"));
        items.add(new TextGroupItem("\u5931\u671b",          "\u6765\u81ea\u4f60\u7684\u5962\u671b"));
        items.add(new TextGroupItem("\u60c5\u7eea",          "\u662f\u667a\u6167\u4e0d\u591f\u7684\u4ea7\u7269"));
        items.add(new TextGroupItem("ONE",          "\u4e0d\u7ba1\u5728\u54ea\u513f\uff0c\u6211\u4eec\u90fd\u662f\u4e00\u4f53"));
        items.add(new TextGroupItem("\u6211\u5f88\u4e11",          "\u4f46\u662f\u6211\u60f3\u7684\u7f8e\u554a"));
        items.add(new TextGroupItem("\u64e6\u80a9",          "\u5931\u53bb\u7684\u56de\u4e0d\u6765 \u9519\u8fc7\u7684\u7ec8\u7a76\u4e0d\u80fd\u518d\u9047\u89c1"));
        
        return items;
    }
    
    
    
    
}
