{"data":[{"rid":701,"name":"Stars","icon":"$SERVER/packs/mosaic_701/icon.png","zipUrl":"$SERVER/packs/mosaic_701.zip","version":"1"}]}
