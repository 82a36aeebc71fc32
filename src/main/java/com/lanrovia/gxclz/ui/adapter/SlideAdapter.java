/*
 * Feeds a three-page slider from one SlideBean. Page 0 draws from the hots list, page 1 from the
 * bests list and page 2 from the news list, and each page shows a caption plus the thumbnails of
 * the list's first three items. Tapping an image opens GoodsDetailActivity with that item's goods
 * id as the goods_id extra. Page views are recycled via RecyclingPagerAdapter with a ViewHolder
 * tag. setInfiniteLoop switches getCount to Integer.MAX_VALUE, and getPosition then folds
 * positions back onto the three pages.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.bean.Best;
import com.lanrovia.gxclz.bean.Hot;
import com.lanrovia.gxclz.bean.New;
import com.lanrovia.gxclz.bean.SlideBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SlideAdapter extends RecyclingPagerAdapter {

    private Context context;
    /**
     * The page count read by getCount and getPosition. It must be non-zero while looping, because
     * getPosition divides by it.
     */
    private int size;
    /**
     * Off by default. setInfiniteLoop returns this so it can be chained after construction.
     */
    private boolean isInfiniteLoop;
    private SlideBean slideBean;
    private LayoutInflater inflater;

    public SlideAdapter(Context context, SlideBean slideBean) {
        this.context = context;
        this.slideBean = slideBean;
        this.isInfiniteLoop = false;
        this.inflater = LayoutInflater.from(context);

        // Reads all three lists through getDatum, so slideBean, its datum and each list must be
        // non-null or construction throws a NullPointerException.
        if (slideBean.getDatum().getBests().size() > 0) {
            size++;
        }
        if (slideBean.getDatum().getHots().size() > 0) {
            size++;
        }
        if (slideBean.getDatum().getNews().size() > 0) {
            size++;
        }
        // The page count ends at 3 whatever the checks above found, matching the three switch
        // cases in getView, so a page is still built for an empty list.
        size = 3;
    }

    /**
     * With looping on, the pager reports Integer.MAX_VALUE pages so swiping forward effectively
     * never reaches an end; otherwise it reports exactly size pages.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // With looping on and size 3, position 7 gives 7 % 3 = 1, the bests page. With looping
        // off, the position is used unchanged.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // Inflation and view lookups run only for a new page. A recycled page keeps the previous
        // page's images and listeners until they are overwritten below.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_vp_slide, container,
                    false);
            view.setTag(holder);

            holder.imageView1 = (ImageView) view.findViewById(R.id.imageView1);
            holder.imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            holder.imageView3 = (ImageView) view.findViewById(R.id.imageView3);
            holder.item_tv_sp=(TextView)view.findViewById(R.id.item_tv_sp);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Held in final locals so the click listeners can capture them. Each listener reads its
        // item from the list when clicked.
        final List<Hot> hots=slideBean.getDatum().getHots();
        final List<Best> bests=slideBean.getDatum().getBests();
        final List<New> news=slideBean.getDatum().getNews();

        // Each case sets the caption, loads three thumbnails with the loading drawable as
        // placeholder, and replaces each image's click listener.
        switch(getPosition(position)){
            case 0:
                holder.item_tv_sp.setText("热销产品");
                // Items at indexes 0 to 2 are read inside the try. If a list holds fewer than
                // three items, get throws IndexOutOfBoundsException, which is caught and printed.
                // Slots before the missing index are updated, and the rest keep whatever the
                // recycled view showed; for example, a hots list of two fills only imageView1 and
                // imageView2.
                try {
                    Picasso.with(context).load(hots.get(0).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView1);
                    holder.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",hots.get(0).getGoodsId());
                            context.startActivity(i);
                        }
                    });

                    Picasso.with(context).load(hots.get(1).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView2);
                    holder.imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",hots.get(1).getGoodsId());
                            context.startActivity(i);
                        }
                    });

                    Picasso.with(context).load(hots.get(2).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView3);
                    holder.imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",hots.get(2).getGoodsId());
                            context.startActivity(i);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same layout as page 0, drawn from the bests list.
            case 1:
                holder.item_tv_sp.setText("精品好货");
                try {
                    Picasso.with(context).load(bests.get(0).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView1);
                    holder.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",bests.get(0).getGoodsId());
                            context.startActivity(i);
                        }
                    });

                    Picasso.with(context).load(bests.get(1).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView2);
                    holder.imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",bests.get(1).getGoodsId());
                            context.startActivity(i);
                        }
                    });

                    Picasso.with(context).load(bests.get(2).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView3);
                    holder.imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",bests.get(2).getGoodsId());
                            context.startActivity(i);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same layout again, drawn from the news list.
            case 2:
                holder.item_tv_sp.setText("新品上市");
                try {
                    Picasso.with(context).load(news.get(0).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView1);
                    holder.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",news.get(0).getGoodsId());
                            context.startActivity(i);
                        }
                    });

                    Picasso.with(context).load(news.get(1).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView2);
                    holder.imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",news.get(1).getGoodsId());
                            context.startActivity(i);
                        }
                    });

                    Picasso.with(context).load(news.get(2).getGoodsThumb())
                            .placeholder(R.drawable.loading_img)
                            .into(holder.imageView3);
                    holder.imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i =new Intent(context,GoodsDetailActivity.class);
                            i.putExtra("goods_id",news.get(2).getGoodsId());
                            context.startActivity(i);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return view;
    }

    /**
     * Holds one page's three image slots and its caption.
     */
    private static class ViewHolder {

        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        TextView item_tv_sp;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this for chaining. Because getCount reads the flag on every call, the pager picks up
     * the new count only after notifyDataSetChanged.
     */
    public SlideAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

}
