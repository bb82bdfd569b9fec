{
 "home": {"title": "What's new", "url": "$SERVER/news.html"},
 "data": [
  {
   "name": "editor",
   "title": "Editor",
   "groups": [
    {
     "id": "1",
     "type": "PIP_SCENE",
     "name": "Scenes",
     "version": 1,
     "magsArray": [
      {
       "rid": 101,
       "name": "Scene 101",
       "icon": "$SERVER/packs/pip_style_101/icon.png",
       "zipUrl": "$SERVER/packs/pip_style_101.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 102,
       "name": "Scene 102",
       "icon": "$SERVER/packs/pip_style_102/icon.png",
       "zipUrl": "$SERVER/packs/pip_style_102.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 103,
       "name": "Scene 103",
       "icon": "$SERVER/packs/pip_style_103/icon.png",
       "zipUrl": "$SERVER/packs/pip_style_103.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false,
       "WXMomentsShareInfo": {
        "title": "Scene 103",
        "message": "Share to unlock",
        "webpageUrl": "$SERVER/"
       }
      }
     ]
    },
    {
     "id": "2",
     "type": "LIGHT_FILTER",
     "name": "Light",
     "version": 1,
     "magsArray": [
      {
       "rid": 201,
       "name": "Light 201",
       "icon": "$SERVER/packs/light_style_201/icon.png",
       "zipUrl": "$SERVER/packs/light_style_201.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 202,
       "name": "Light 202",
       "icon": "$SERVER/packs/light_style_202/icon.png",
       "zipUrl": "$SERVER/packs/light_style_202.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 203,
       "name": "Light 203",
       "icon": "$SERVER/packs/light_style_203/icon.png",
       "zipUrl": "$SERVER/packs/light_style_203.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": true
      }
     ]
    },
    {
     "id": "3",
     "type": "BORDER",
     "name": "Borders",
     "version": 1,
     "magsArray": [
      {
       "rid": 301,
       "name": "Border 301",
       "icon": "$SERVER/packs/border_style_301/icon.png",
       "zipUrl": "$SERVER/packs/border_style_301.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 302,
       "name": "Border 302",
       "icon": "$SERVER/packs/border_style_302/icon.png",
       "zipUrl": "$SERVER/packs/border_style_302.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      }
     ]
    }
   ]
  },
  {
   "name": "collage",
   "title": "Collage",
   "groups": [
    {
     "id": "4",
     "type": "FREE_COLLAGE_STYLE",
     "name": "Free styles",
     "version": 1,
     "magsArray": [
      {
       "rid": 401,
       "name": "Free 401",
       "icon": "$SERVER/packs/free_style_401/icon.png",
       "zipUrl": "$SERVER/packs/free_style_401.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 402,
       "name": "Free 402",
       "icon": "$SERVER/packs/free_style_402/icon.png",
       "zipUrl": "$SERVER/packs/free_style_402.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 403,
       "name": "Free 403",
       "icon": "$SERVER/packs/free_style_401/icon.png",
       "zipUrl": "$SERVER/packs/free_style_403.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      }
     ]
    },
    {
     "id": "5",
     "type": "FREE_RECT_COLLAGE_STYLE",
     "name": "Rect styles",
     "version": 1,
     "magsArray": [
      {
       "rid": 501,
       "name": "Rect 501",
       "icon": "$SERVER/packs/free_rect_style_501/icon.png",
       "zipUrl": "$SERVER/packs/free_rect_style_501.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      },
      {
       "rid": 502,
       "name": "Rect 502",
       "icon": "$SERVER/packs/free_rect_style_502/icon.png",
       "zipUrl": "$SERVER/packs/free_rect_style_502.zip",
       "version": "1",
       "otherAppStoreId": "",
       "dlUrl": "",
       "shareStyleID": "0",
       "needReviewing": false
      }
     ]
    }
   ]
  },
  {
   "type": "PIP_SCENE",
   "magsArray": [
    {
     "rid": 102,
     "name": "Scene 102",
     "icon": "$SERVER/packs/pip_style_102/icon.png",
     "zipUrl": "$SERVER/packs/pip_style_102.zip",
     "version": "1",
     "otherAppStoreId": "",
     "dlUrl": "",
     "shareStyleID": "0",
     "needReviewing": false
    }
   ]
  },
  {
   "type": "BORDER",
   "magsArray": [
    {
     "rid": 301,
     "name": "Border 301",
     "icon": "$SERVER/packs/border_style_301/icon.png",
     "zipUrl": "$SERVER/packs/border_style_301.zip",
     "version": "1",
     "otherAppStoreId": "",
     "dlUrl": "",
     "shareStyleID": "0",
     "needReviewing": false
    }
   ]
  }
 ]
}